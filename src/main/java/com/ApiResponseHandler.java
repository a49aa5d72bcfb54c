package com;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lorlatra.cutpastephoto.AlphaStartActivity;

import java.util.ArrayList;

/** Takes the app-list server's answer: {"main": [apps], "back": [apps]}. */
public class ApiResponseHandler {

	/** Made by the fetching task; its answer comes through onResponse. */
	public ApiResponseHandler(AsyncTask<?, ?, ?> task) {
	}

	/**
	 * Adds to the lists already held rather than replacing them, then saves both, so a second
	 * answer would append duplicates.
	 */
	public void onResponse(int code, String body) {
		// Parsed whole before anything is kept, so a bad body leaves the lists empty.
		AppLists lists = new Gson().fromJson(body, AppLists.class);
		AlphaStartActivity.mainApps.addAll(lists.main);
		AlphaStartActivity.backApps.addAll(lists.back);
		AlphaStartActivity activity = AppController.currentActivity;
		// Needs AppController.currentActivity set before the answer arrives; only the saved copies
		// survive a restart.
		activity.saveList(AppController.getInstance().context, AlphaStartActivity.mainListKey, AlphaStartActivity.mainApps);
		activity.saveList(AppController.getInstance().context, AlphaStartActivity.backListKey, AlphaStartActivity.backApps);
	}

	/**
	 * Field names match the JSON keys "main" and "back"; a missing key keeps its empty list.
	 */
	private static class AppLists {
		ArrayList<AppItem> main = new ArrayList<AppItem>();
		ArrayList<AppItem> back = new ArrayList<AppItem>();
	}
}
