/*
 * Builds an indoor map screen by stacking a MapView with overlay widgets (a location view, scale
 * bar, north arrow, top-left panel, floor up/down bar and a locate button) inside one FrameLayout.
 * Most public methods hand the call to the MapView, and many of them do nothing when it is null.
 * Map loading and object-based route planning each run on a new thread through PositionTask or
 * RouteTask. The view also listens to the orientation sensor, throttles its events, and passes
 * each applied heading, together with the last synced position, to the LocationView. The sensor
 * listener is registered in the constructor and on attach, and is removed on detach and in
 * onDestory.
 */
package cmcc.indoormap.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmcc.indoormap.Building;
import cmcc.indoormap.entity.InDoorLocationMap;
import cmcc.indoormap.entity.SearchResult;
import cmcc.indoormap.inf.CmccIndoorCallBack;
import cmcc.indoormap.inf.OnRoutedListener;
import cmcc.indoormap.inf.OnTouchPointListener;
import cmcc.indoormap.util.AssetLoader;

import java.util.ArrayList;

public class CmccIndoorMapView extends FrameLayout implements SensorEventListener,android.view.View.OnClickListener{
	/**
	 * Last position given to syncPositionPointF, kept as the caller's own object. It is null until
	 * the first sync, and each applied heading is drawn with it.
	 */
	private PointF positionPoint ;
	MapView mapView=null;
	public float curRealScale;
    public Drawable locmarker;
    public Drawable  followmarker;
    /**
     * The sizes below are in dp and become pixels only where they are multiplied by density. The
     * constructor scales the level bar sizes and the margin, and the scale bar sizes are scaled
     * where they are used. The panel sizes and locButtonSize are used unscaled, as raw pixels.
     */
    private int locButtonSize = 90;
	private int panelWidth = 102;
	private int panelHeight = 102;
	private int scaleBarWidth = 50;
	private int scaleBarHeight = 20;
	private int margin = 20;
	private int levelBarWidth = 45;;
	private int levelBarHeight = 120;
	private int levelButtonHeight = 40;
	private int panelPaddingUnit;
	private int panelMarginUnit;
	
	private WindowManager windowManager = null;

	private TopLeftView topLeftView = null;

	private NorthArrowView northArrow = null;
	private ScaleBarView scaleBar = null;
	private Context context = null;
	
	private LocationView locationView = null;
	
	ImageButton upButton;
	ImageButton downButton;
	private AssetManager assetManager;
	private float density = 0;
	TextView floorLabel;
	private SensorManager sensorManager = null;

	/**
	 * Azimuth in degrees from the last applied orientation event, values[0].
	 */
	private float orientation;
	/**
	 * Counts only events that pass the 0.1 filter; every fifth one is applied.
	 */
	private int sensorEventCount = 0;
	
	/**
	 * Flipped by onClick for the view with id 1; it picks which marker image is shown.
	 */
	public boolean showLoc =true;
	private MapState mapState;
	private boolean positionSynced = false;
	public CmccIndoorMapView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		
		context.getAssets();
		
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();

		density = this.context.getResources().getDisplayMetrics().density;
		
	
		// A compound assignment casts the float product back to int, so it truncates; for example
		// 45 * 1.33 = 59.85 gives 59.
		levelBarHeight *= density;
		levelButtonHeight *= density;
		levelBarWidth *= density;
		margin *= density;
		// The listener is registered here and again in onAttachedToWindow.
		sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
		Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		locmarker= AssetLoader.getDrawable(this.context , "locate.png");
		
		// The MapView is added first, so FrameLayout draws it beneath every overlay added after
		// it. It must exist before addLevelControls, which reads its floor label.
		mapView = new MapView(context, attrs,this);
		addView(mapView);
		addLocationView();
		addScaleBar();
		addNorthArrow();
		addTopLeftView();
		addLevelControls();
		InitLocBotton();
	}
	
	private void addLocationView(){
		locationView = new LocationView(context);
		addView(locationView);
	}
	private void initMapView(Context context, AttributeSet attrs){
		mapView = new MapView(context, attrs,this);
		addView(mapView);
	}
	/**
	 * add scale bar
	 */
	private void addScaleBar() {
		scaleBar = new ScaleBarView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.width = (int) (scaleBarWidth * density);
		layoutParams.height = (int) (scaleBarHeight * density);
		layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		layoutParams.setMargins(margin, 0, 0, margin);
		scaleBar.setPadding(0, 0, 0, 0);
		this.addView(this.scaleBar, layoutParams);
	}
	private void addNorthArrow() {
		northArrow = new NorthArrowView(context);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.width = panelWidth;
		layoutParams.height = panelHeight;
		layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// The bottom margin lifts the arrow above the scale bar; at density 2 that is 40 + 40 = 80
		// px.
		layoutParams.setMargins(margin, 0, 0, margin + (int) (scaleBarHeight * density));
		northArrow.setPadding(0, 0, 0, 0);
		this.addView(this.northArrow, layoutParams);
	}

	private void addTopLeftView() {
		topLeftView = new TopLeftView(context);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.width = panelWidth;
		layoutParams.height = panelHeight;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.setMargins(margin, margin, 0, 0);
		topLeftView.setPadding(0, 0, 0, 0);
		this.addView(this.topLeftView, layoutParams);
	}
	
	/**
	 * Builds a vertical bar at the right centre holding the up button, the floor label and the
	 * down button, each levelButtonHeight tall. Three 40 dp rows fill the 120 dp bar, and both
	 * sizes are scaled by the same density.
	 */
	private void addLevelControls() {
		
		Drawable down = AssetLoader
				.getDrawable(context, "downlevel.png");
		Drawable up = AssetLoader
				.getDrawable(context, "uplevel.png");
		Drawable level = AssetLoader
				.getDrawable(context, "level.png");

		LinearLayout levelBar = new LinearLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		layoutParams.width = levelBarWidth;
		layoutParams.height = levelBarHeight;
		layoutParams.setMargins(0, 0, margin, 0);
		levelBar.setLayoutParams(layoutParams);
		levelBar.setOrientation(LinearLayout.VERTICAL);
		levelBar.setBackgroundDrawable(level);
		
		this.addView(levelBar);
		// One params object serves all three children, so each gets the same width and height.
		FrameLayout.LayoutParams buttonlayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonlayoutParams.height = levelButtonHeight;
        buttonlayoutParams.width = levelBarWidth;
		upButton = new ImageButton(context);
		// Color.alpha(255) is 0, so the background becomes fully transparent.
		upButton.setBackgroundColor(Color.alpha(255));
		upButton.setPadding(0, 0, 0, 0);
		upButton.setImageDrawable(up);
		levelBar.addView(upButton,buttonlayoutParams);
		// The touch listeners hold this view, so they can act on the map's floors.
		upButton.setOnTouchListener(new UpFloorTouchListener(this));
		

		floorLabel = new TextView(context);
		// The label is set once, from the floor current at construction time.
		floorLabel.setText(mapView.getFloorLabel());

		floorLabel.setGravity(Gravity.CENTER);
		levelBar.addView(floorLabel,buttonlayoutParams);

		downButton = new ImageButton(context);
		downButton.setBackgroundColor(Color.alpha(255));
		downButton.setImageDrawable(down);
		levelBar.addView(downButton,buttonlayoutParams);
		downButton.setOnTouchListener(new DownFloorTouchListener(this));

	}
	private void registerSensor(){
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	/**
	 * Adds the locate button at the bottom right, sized at locButtonSize raw pixels. Clicks go to
	 * LocButtonClickListener, which holds this view.
	 */
	public void InitLocBotton() { 
		final ImageButton ibutton = new ImageButton(context);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.width = locButtonSize;
		layoutParams.height = locButtonSize;
		layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		layoutParams.setMargins(0, 0, margin, margin);
		// Id 1 is the only case handled in onClick.
		ibutton.setId(1);
		ibutton.setPadding(0, 0, 0, 0);
		ibutton.setScaleType(ImageView.ScaleType.FIT_XY);
		ibutton.setBackgroundColor(Color.parseColor("#00000000"));
		ibutton.setImageDrawable(locmarker);
		this.addView(ibutton, layoutParams);
		
		ibutton.setOnClickListener(new LocButtonClickListener(this)); 
	}
	
	public void clearRoute(){
		if(mapView!=null)
			mapView.clearRoute();
	}
	
	public Building getBuilding(){
 		return mapView.getBuilding();
	}
	
	public String getCurFloorName(){
		return mapView.getCurFloorName();
	}
	
	public String getCurLevel(){
 		return mapView.getCurLevel();
	}
	
	/**
	 * Reads mapView.realScale, not the curRealScale field of this class.
	 */
	public float getCurRealScale(){
 		return mapView.realScale;
	}
	
	
	/**
	 * Despite its name, this only registers the listener on the MapView; it does nothing if
	 * mapView is null.
	 */
	public void getCurrentTouchPonit(OnTouchPointListener listener){
		if(mapView!=null){
    		mapView.setOnTouchPointListener(listener);
    	}		
	}
	
	/**
	 * Returns at once. Each call starts its own thread running a PositionTask for building bid.
	 */
	public void loadMap(int bid,CmccIndoorCallBack callBack){
		if(this.mapView!=null){
			PositionTask task = new PositionTask(mapView,bid,callBack);
			new Thread(task).start();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * For id 1, swaps the button image between followmarker and locmarker and flips showLoc. Other
	 * ids are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		case 1:
		{
			if (showLoc == true)
			{
				((ImageButton) view).setImageDrawable(followmarker);
				showLoc = false;
			}
			else
			{
				((ImageButton) view).setImageDrawable(locmarker);
				showLoc = true;
			}
			break;
		}
		}
	}
	
	/**
	 * Call when the host is finished: it removes the sensor listener and destroys the MapView.
	 */
	public void onDestory(){
		if(sensorManager!=null)
			sensorManager.unregisterListener(this);
		if(mapView!=null)
			mapView.destroy();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach registers the listener again, matching the unregister on detach.
		registerSensor();
	}
	@Override
	protected void onDetachedFromWindow() {
		if(sensorManager!=null)
			sensorManager.unregisterListener(this);
		super.onDetachedFromWindow();
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() != Sensor.TYPE_ORIENTATION)
			return;
		if(mapView!=null){
			// Headings whose absolute value is 0.1 degrees or less are dropped and are not
			// counted.
			if(Math.abs(event.values[0])>0.1){
				// Throttle: only every fifth event is applied.
				if(++sensorEventCount%5==0){
					orientation= event.values[0];
					
					if(locationView!=null){
						// positionPoint may still be null here if no position has been synced yet.
						locationView.update(positionPoint,orientation);
					}
					float[] values = event.values;
				}
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the MapView and is consumed, whatever the MapView returns.
		mapView.onTouchEvent(event);
		return true;
	}
	/**
	 * Asynchronous: a RouteTask runs on a new thread, and results go to listener.
	 */
	public void planRoute(InDoorLocationMap start,InDoorLocationMap end,String defaultFloor,OnRoutedListener listener){
		if(this.mapView!=null){
			RouteTask task = new RouteTask(mapView, start, end, defaultFloor, listener);
			new Thread(task).start();
			
		}
	}
	/**
	 * Synchronous overload: the MapView plans the route by names on the caller's thread.
	 */
	public void planRoute(String startName,String startFloor, String endName,String endFloor) {
		if(mapView!=null){
			mapView.planRoute(startName,startFloor,endName,endFloor);
		}
	}
	public ArrayList<SearchResult> search(String name,String floorName){
		return mapView.search(name, floorName);
	}
	
	public void setClickOn(boolean choice){
		if(mapView!=null){
			mapView.setClickOn(choice);
		}
		
	}
	/**
	 * Changes only the scale bar display, not the map's zoom.
	 */
	public void setScale(float scale){
 		scaleBar.setScale(scale);
	}
	
	public void setSignIconVisibility(boolean isVisible){
		if(mapView!=null)
			mapView.setSignIconVisibility(isVisible);
	}
	
	/**
	 * The floor switch methods return the MapView's result string and do not update floorLabel
	 * here.
	 */
	public String switchDownFloor(){
		return mapView.switchDownFloor();
	}

	public String switchToFloor(String name){
		return mapView.switchToFloor(name);
	}
	public void switchToPoint(String floorName,PointF pos){
		if(mapView!=null)
			mapView.switchToPoint(floorName,pos);
	}
	public String switchUpFloor(){
		return	mapView.switchUpFloor();
	}

	
	
	/**
	 * Stores the reference, so later changes the caller makes to pos show on the next applied
	 * heading. It redraws at once using the last orientation.
	 */
	public void syncPositionPointF( PointF pos){
		if(positionSynced==false){
			positionSynced = true;
		}
		positionPoint = pos;
		locationView.update(positionPoint,orientation);
        
	}
	
	/**
	 * Rotates only the north arrow widget, not the map.
	 */
	public void upMapNorthDirection(float heading){
 		northArrow.setDirection(heading);
   			
	}
	public void updateLoc(float x,float y){
		if( mapView!=null)
			mapView.updateLoc(x, y);
	}
	/**
	 * Same as the float overload, but takes a PointF.
	 */
	public void updateLoc(PointF point){
		if( mapView==null)
			return;
		mapView.updateLoc(point);
	}
	public void zoomIn(){
		if(mapView!=null)
			mapView.zoomIn();
	}
	public void zoomOut(){
		if(mapView!=null)
			mapView.zoomOut();
		
	}
}
