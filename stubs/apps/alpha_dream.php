{"main": [{"name": "Photo Frames"}, {"name": "Sticker Maker"}],
 "back": [{"name": "Background Eraser"}]}
