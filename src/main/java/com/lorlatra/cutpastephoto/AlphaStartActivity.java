/*
 * Runs a start screen with a two-page pager, an options menu for rating and sharing, and a
 * background fetch of an app list. onResume starts CallApiTask when the network is up and the
 * static mainApps list is empty; otherwise it asks AppListPage to refresh. CallApiTask clears the
 * static and instance lists before the request and passes a 200 response body to
 * ApiResponseHandler. Back presses share backPressedOnce for a two-press exit with a 2-second
 * window, and when online with a stored back list they move to page 1 first. On destroy the
 * activity deletes two external-storage folders and the cache directory.
 */
package com.lorlatra.cutpastephoto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ApiResponseHandler;
import com.AppController;
import com.AppItem;
import com.AppListPage;
import com.StartPagerAdapter;
import com.StreamUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AlphaStartActivity extends AppCompatActivity{

	/**
	 * Static lists shared across the process. CallApiTask clears mainApps and backApps, and
	 * onResume reads the size of mainApps to decide whether to fetch again.
	 */
	public static ArrayList<AppItem> mainApps=new ArrayList<AppItem>();
	public static ArrayList<AppItem> backApps=new ArrayList<AppItem>();
	public static ArrayList<AppItem> allApps=new ArrayList<AppItem>();
	/**
	 * Preference keys under which saveList and loadList keep the lists as JSON; onBackPressed
	 * reads backListKey.
	 */
	public static String mainListKey="applistmain";
	public static String backListKey="applistback";
	// The app-list server; runs and tests point it at a server on this machine.
	public static String appServer="https://www.appserver.example/apps";
	public ViewPager pager;
	public ArrayList<AppItem> mainItems=new ArrayList<AppItem>();
	public ArrayList<AppItem> backItems=new ArrayList<AppItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alphastart);
		
		// Zero elevation removes the shadow under the action bar.
		getSupportActionBar().setElevation(0.0F);
		
		AppController.currentActivity=this;
		AppController.getInstance().init(AlphaStartActivity.this);
		
		pager = findViewById(R.id.dSplashViewPager);
		// The home menu item and onBackPressed move between pages 0 and 1 of this pager.
		StartPagerAdapter adapter=new StartPagerAdapter(getSupportFragmentManager(),2);
		pager.setAdapter(adapter);
		pager.setOnTouchListener(touchListener);

		ViewPager.SimpleOnPageChangeListener pageChangeListener=new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position) {
			}
		};
		pager.addOnPageChangeListener(pageChangeListener);
	}

	// Keeps parent views from intercepting touches that start on the pager.
	public View.OnTouchListener touchListener=new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The request is made only on ACTION_DOWN, so it covers the gesture that starts on the
			// pager. Returning false still lets the pager handle the event itself.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(v instanceof ViewGroup)
					((ViewGroup)v).requestDisallowInterceptTouchEvent(true);
			}
			return false;
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home item jumps back to the first page.
		if (id == android.R.id.home) {
			pager.setCurrentItem(0);
		}
		else if(id==R.id.rate){
			Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
			// The market scheme needs an installed store app; if none handles the intent,
			// ActivityNotFoundException leads to the toast.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
			}
		}
		else if(id==R.id.share){
			try {
				// Any exception thrown while building or sending the share intent ends in a toast
				// instead of a crash.
				shareImage();
			} catch (Exception e) {
				Toast.makeText(this, "Could not share the image", Toast.LENGTH_LONG).show();
			}

		}
		// Returns true for every item, including ids this method does not match.
		return true;
	}

	/**
	 * Shares the bundled drawable, with the store link as the text. The bitmap is first inserted
	 * into MediaStore so that a content Uri can go in EXTRA_STREAM.
	 */
	public final void shareImage(){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
		share.putExtra(Intent.EXTRA_TEXT, marketUri.toString());
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.autocutpaste);
		Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),bm, null,null));
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Share Image using"));
	}
	
	/**
	 * Fetches alpha_dream.php from appServer off the main thread and hands a 200 body to
	 * ApiResponseHandler. It then refreshes AppListPage on the main thread.
	 */
	public class CallApiTask extends AsyncTask<String,String,String>
	{


		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before the request, so the handler starts with
			// empty lists.
			mainApps.clear();
			backApps.clear();
			mainItems.clear(); 
			backItems.clear();
		}

		@Override
		public String doInBackground(String... params) {
			ApiResponseHandler responseHandler = new ApiResponseHandler(this);
			HttpURLConnection conn = null;
			try {
				String urlStr = appServer+"/alpha_dream.php";



				URL url = new URL(urlStr);

				Log.i("CallAPI", "callGet: alpha_dream.php");

				conn = (HttpURLConnection) url.openConnection();
				// Sets a 20-second limit on connecting; no read timeout is set.
				conn.setConnectTimeout(20000);

				conn.setUseCaches(false);


				conn.setRequestMethod("GET");


				int responseCode = conn.getResponseCode();

				// Only status 200 reaches the handler. For other codes the error stream is read
				// and dropped, and doInBackground returns null in every case.
				if (responseCode == 200) {


					String body = StreamUtil.readString(conn.getInputStream());

					conn.disconnect();

					responseHandler.onResponse(responseCode, body);


				} else {

					StreamUtil.readString(conn.getErrorStream());
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();

				StreamUtil.readString(conn.getErrorStream());
				conn.disconnect();

			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Errors from the refresh are swallowed.
				AppListPage.refreshList();
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Set by the first back press and cleared 2000 ms later by a posted Runnable, so only a second
	 * press within 2 seconds exits.
	 */
	public boolean backPressedOnce=false;
	@Override
	public void onBackPressed() {
		
		// When offline, back goes straight to the two-press exit.
		if(isNetworkAvailable(AlphaStartActivity.this)==false)
		{
			confirmExit();
		}
		else{
			// With no stored back list, back uses the two-press exit. With one, a press on any
			// page other than 1 moves to page 1, and a press on page 1 goes to confirmExit.
			ArrayList<AppItem> backItems=loadList(AlphaStartActivity.this, backListKey);

			if(backItems==null)
			{
				if(backPressedOnce){
					getOnBackPressedDispatcher().onBackPressed();
				}else{
					backPressedOnce = true;
					Toast.makeText(AlphaStartActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							backPressedOnce=false;
						}
					}, 2000);

				}
			}
			else{
				int currentPage=pager.getCurrentItem();
				if(currentPage==1){
					confirmExit();
				}else
				{
					pager.setCurrentItem(1);
				}
			}
		}
	}
	
	public final void confirmExit(){
		if(backPressedOnce){
			getOnBackPressedDispatcher().onBackPressed();
		}
		else{
			backPressedOnce=true;
			Toast.makeText(AlphaStartActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressedOnce=false;
				}
			}, 2000);
		}
	}

	/**
	 * Serializes the list with Gson and stores it under mKey; apply() writes asynchronously.
	 */
	public void saveList(Context context, String mKey,ArrayList<AppItem> mList){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(mList);
		editor.putString(mKey, json);
		editor.apply();
	}

	/**
	 * Returns null when nothing is stored under mKey, which onBackPressed treats as having no back
	 * list.
	 */
	public static ArrayList<AppItem> loadList(Context context, String mKey){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();


		String json = prefs.getString(mKey, null);
		Type type = new TypeToken<ArrayList<AppItem>>() {}.getType();
		return (json==null)?null:gson.fromJson(json,type);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(isNetworkAvailable(AlphaStartActivity.this)){
			// Fetches only when the shared mainApps list is empty, so returning to the activity
			// refreshes the page instead of fetching again. When offline, nothing happens.
			if(mainApps.size()>0 || isNetworkAvailable(AlphaStartActivity.this)==false) {
				try {
					AppListPage.refreshList();
				} catch (Exception e) {
				}
			}
			else{
				new CallApiTask().execute();
			}
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();


		// Remove the temporary image folders and the cache.
		File dir = new File (Environment.getExternalStorageDirectory() + "/Temp");
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				new File(dir, children[i]).delete();
			}
		}

		dir.delete();

		File cropImagesDir = new File (Environment.getExternalStorageDirectory() + "/CloneCropImages");
		if (cropImagesDir.isDirectory())
		{
			String[] children = cropImagesDir.list();
			for (int i = 0; i < children.length; i++)
			{
				new File(cropImagesDir, children[i]).delete();
			}
		}
		cropImagesDir.delete();
		try {
			// The cache directory is removed depth-first, with any exception ignored.
			deleteRecursively(this.getCacheDir());
		}
		catch (Exception e){}

		// runFinalization and gc only ask the runtime to finalize objects and collect garbage.
		Runtime.getRuntime().runFinalization();

		Runtime.getRuntime().gc();

	}

	/**
	 * Returns true when an active network exists and is connected or connecting, and false when
	 * there is none.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes the children first, depth-first, and returns false at the first failure; only then
	 * does it delete the directory itself. A null or missing path returns false. For example, a
	 * folder holding sub/b.txt deletes b.txt, then sub, then the folder.
	 */
	public static boolean deleteRecursively(File savedDir) {
		if (savedDir!=null && savedDir.isDirectory()) {
			String[] children = savedDir.list();
			for (String child : children) {
				boolean success = deleteRecursively(new File(savedDir, child));
				if (!success) {
					return false;
				}
			}
			return savedDir.delete();
		} else if(savedDir!=null && savedDir.isFile()) {
			return savedDir.delete();
		} else {
			return false;
		}
	}
}
