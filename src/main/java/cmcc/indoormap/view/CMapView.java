/*
 * A FrameLayout that stacks a PositionTask map view under overlay widgets: a track view, a scale
 * bar, a compass, a top-left panel, a floor selector and a locate button. The constructor reads
 * the screen size and density, scales some sizes, then adds the children one by one. FrameLayout
 * draws later children on top, so the map lies beneath every overlay. Most public methods forward
 * to the PositionTask. The floor buttons call switchUpFloor or switchDownFloor and push the result
 * into the floor label and the track view.
 */
package cmcc.indoormap.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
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

import cmcc.indoormap.entity.InDoorLocationMap;
import cmcc.indoormap.entity.RoomInfo;
import cmcc.indoormap.entity.SearchResult;
import cmcc.indoormap.inf.CmccIndoorCallBack;
import cmcc.indoormap.inf.OnMapRotateCallBack;
import cmcc.indoormap.inf.OnRoutedListener;
import cmcc.indoormap.inf.OnTouchPointListener;
import cmcc.indoormap.util.AssetImageLoader;

import java.util.ArrayList;

/**
 * 地图显示控件
 *
 */
public class CMapView extends FrameLayout {
    /*功能View*/
	PositionTask mapView = null;
	/*定位按钮尺寸*/
	private int locButtonSize = 90;
	/*间距*/
	private int margin = 20;
	/*指南针宽*/
	private int compassWidth = 102;
	/*指示针高*/
	private int compassHeight = 102;
	/*比例尺宽*/
	private int scaleBarWidth = 50;
	/*比例尺高*/
	private int scaleBarHeight = 20;
	/**
	 * Floor selector sizes start in density-independent units; the constructor multiplies them by
	 * density, so after construction they hold pixels.
	 */
	private int levelButtonWidth = 45;
	private int levelLayoutHeight = 120;
	private int levelButtonHeight = 40;
	/*表示层变化的文本框*/
	TextView levelText;
	ImageButton upButton;
	ImageButton downButton;

	private MapState mapState;
	/*执行上下文*/
	private Context context = null;
	private NorthArrowView northIndicator = null;
	private ScaleBarView scaleBar = null;
	private LocationView trackView = null;
	private TopLeftView topLeftView = null;
	public float curRealScale;
	private PointF locPoint;
	private int screenHeight;
	private int screenWidth;
	private WindowManager windowManager = null;
	private float density = 0.0f;
	public boolean showLoc = true;
	private float azimuth;
	private SensorManager sensorManager;
	private AssetManager assets;
	/*位置同步标志位*/
	private boolean positionSynced = false;
	/*定位按钮图标*/
	public Drawable locmarker;
	public Drawable followmarker;

	/**
	 * CMapView构造器
	 * @param context 执行上下文
	 * @param attrs XML属性集合
	 */
	public CMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		assets = context.getAssets();

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The screen size is read once here, from the default display.
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		screenWidth = windowManager.getDefaultDisplay().getWidth();

		// density is the dp-to-pixel factor, for example 1.5 on a 240 dpi screen.
		density = this.context.getResources().getDisplayMetrics().density;

	    // Each size is multiplied by the fractional density and then truncated. At density 1.5
	    // these three become 67, 180 and 60, and margin becomes 30.
	    levelLayoutHeight = (int)(levelLayoutHeight * density);
	    levelButtonHeight = (int)(levelButtonHeight * density);
	    levelButtonWidth = (int)(levelButtonWidth * density);
	    margin = (int)(margin * density);

	    // This drawable must be loaded before InitLocBotton, which puts it on the button.
	    locmarker = AssetImageLoader.loadDrawable(this.context, "locate.png");
		// createMapView must run before addLevelButtons, which reads the level label from mapView;
		// the add order also fixes the drawing order, map first and locate button last.
		createMapView(context, attrs);
		addTrackView();
		addScaleBar();
		addNorthIndicator();
		addTopLeftView();
		addLevelButtons();
		InitLocBotton();
	}

	/**
	 * Added right after the map so the track draws above it but below the controls; FrameLayout's
	 * default params make it fill the frame.
	 */
	private void addTrackView() {
    	trackView = new LocationView(context);
    	addView(trackView);
	}

	/**
	 * The PositionTask receives a reference to this CMapView as its third argument.
	 */
	private void createMapView(Context context, AttributeSet attrs) {
	    mapView = new PositionTask(context, attrs, this);
		addView(mapView);
	}

	private void addScaleBar() {
		scaleBar = new ScaleBarView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
		// The scale bar is sized by density here, so 50 x 20 becomes 75 x 30 at density 1.5;
		// margin was already scaled in the constructor.
		lp.width = (int) (scaleBarWidth * density);
		lp.height = (int) (scaleBarHeight * density);
		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
		lp.setMargins(margin, 0, 0, margin);
		scaleBar.setPadding(0, 0, 0, 0);
		addView(scaleBar, lp);
	}

	private void addNorthIndicator() {
		northIndicator = new NorthArrowView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
		// The compass size is used as raw pixels with no density scaling.
		lp.width = compassWidth;
		lp.height = compassHeight;
		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// Same corner and margins as the scale bar; since it is added later, the compass draws
		// over the scale bar where they overlap.
		lp.setMargins(margin, 0, 0, margin);
		northIndicator.setPadding(0, 0, 0, 0);
		addView(northIndicator, lp);
	}

	private void addTopLeftView() {
		topLeftView = new TopLeftView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.width = compassWidth;
		lp.height = compassHeight;
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.setMargins(margin, margin , 0, 0);
		topLeftView.setPadding(0, 0, 0, 0);
		addView(topLeftView, lp);
	}
	
	private void addLevelButtons(){
		Drawable downBmp = AssetImageLoader.loadDrawable(context, "downlevel.png");
		Drawable upBmp = AssetImageLoader.loadDrawable(context, "uplevel.png");
	    Drawable levelBmp = AssetImageLoader.loadDrawable(context, "level.png");
		
		LinearLayout levelLayout = new LinearLayout(context);
		FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The floor selector sits vertically centred at the right edge, one button wide, with the
		// up button, the label and the down button stacked in it.
		lp0.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lp0.width = levelButtonWidth;
		lp0.height = levelLayoutHeight;
		lp0.setMargins(0, 0, margin, 0);
		levelLayout.setLayoutParams(lp0);	
		levelLayout.setOrientation(LinearLayout.VERTICAL);
		levelLayout.setBackgroundDrawable(levelBmp);
		this.addView(levelLayout);
		
		// These params are shared by all three children; LinearLayout converts them to its own
		// type and keeps the width and height. Before scaling, three children of 40 fill the
		// 120-high layout exactly.
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams.height = levelButtonHeight;
		lparams.width = levelButtonWidth;

		upButton = new ImageButton(context);
		// Color.alpha(255) takes the alpha byte of 0x000000FF, which is 0, so the background is
		// fully transparent.
		upButton.setBackgroundColor(Color.alpha(255));
		upButton.setPadding(0, 0, 0, 0);
		upButton.setImageDrawable(upBmp);
		levelLayout.addView(upButton, lparams);
		upButton.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// On press the floor switches up at once; when the returned label is "-" the blue
				// up icon is shown, and the label text is updated either way.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					String curLevel = switchUpFloor();
					if (curLevel.equals("-"))
						upButton.setImageDrawable(AssetImageLoader.loadDrawable(context, "uplevelblue.png"));
					levelText.setText(curLevel);
					
					// Sends locPoint to the track view again after the floor changes.
					syncPositionPointF(locPoint);
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					// On release the normal icon comes back only if the label is no longer "-", so
					// the blue icon stays while the label reads "-".
					String curLevel = mapView.getLevelLabel();
					if (!curLevel.equals("-"))
						upButton.setImageDrawable(AssetImageLoader.loadDrawable(context, "uplevel.png"));
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling,
				// such as its press state, still runs.
				return false;
			}
			
		});

		
		levelText = new TextView(context);
		// The initial text is the map's current level label; after that the two button listeners
		// update it.
		levelText.setText(mapView.getLevelLabel());
		levelText.setGravity(Gravity.CENTER);
		levelLayout.addView(levelText, lparams);
		
		// Unlike upButton, setPadding is not called, so the down icon keeps ImageButton's default
		// padding.
		downButton = new ImageButton(context);
		downButton.setBackgroundColor(Color.alpha(255));
		downButton.setImageDrawable(downBmp);
		levelLayout.addView(downButton, lparams);
				
		downButton.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Mirrors the up button: switch down, show the blue icon when the result is "-",
				// update the label and resync the track point.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					String curLevel = switchDownFloor();
					if (curLevel.equals("-"))
						downButton.setImageDrawable(AssetImageLoader.loadDrawable(context, "downlevelblue.png"));

					levelText.setText(curLevel);
					
					syncPositionPointF(locPoint);
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					String curLevel = mapView.getLevelLabel();
					if (!curLevel.equals("-"))
						downButton.setImageDrawable(AssetImageLoader.loadDrawable(context, "downlevel.png"));
				}
				return false;
			}
			
		});

	}
	
	/**
	 * Each call adds another locate button, and the constructor already makes one call.
	 */
	public void InitLocBotton(){
		// 定位按钮
		ImageButton locBtn = new ImageButton(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The button is a raw 90 x 90 pixels, not scaled by density, while its margin is scaled.
		lp.width = locButtonSize;
		lp.height = locButtonSize;
		lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		lp.setMargins(0, 0, margin, margin);
		// The fixed id 1 lets findViewById(1) find the button; no click listener is attached here.
		locBtn.setId(1);
		locBtn.setPadding(0, 0, 0, 0);
		locBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		locBtn.setBackgroundColor(Color.parseColor("#00000000"));
		locBtn.setImageDrawable(locmarker);
		
		addView(locBtn, lp);
	}

	/**
	 * 设置地图显示比例值
	 * @param scale 地图显示比例值
	 */
	public void setScale(float scale) {
		// Goes straight to the scale bar widget, not through mapView.
		scaleBar.setScale(scale);
	}

	/**
	 * 设置地图上北方向
	 * @param oritation 地图上北方向
	 */
	public void upMapNorthDirection(float oritation) {
		northIndicator.updateDirection(oritation);
	}
	
	/**
	 * 将地图同步到指定位置
	 * @param gp 同步位置
	 */
	public void updateLoc(PointF gp) {
		if (mapView != null) {
			mapView.updateLoc(gp);
		}
	}
	
	/**
	 * 将地图同步到指定位置
	 * @param gp 同步位置
	 */
	public void updateLoc(PointF gp, boolean animate) {
		if (mapView != null) {
			mapView.updateLoc(gp, animate);
		}
	}
	
	/**
	 * 显示我的运动轨迹
	 * @param gp 每次轨迹点坐标
	 */
	public void showMyTrack(PointF gp){
		if(mapView != null){
			mapView.showMyTrack(gp);
		}
	}

	/**
	 * 隐藏定位信号图标
	 */
	public void hideMyTrack(){
		if(mapView != null){
			mapView.hideMyTrack();
		}
	}
	
	/**
	 * 设置定位信号是否显示
	 * @param flag 是否显示定位信号
	 */
	public void setSignIconVisibility(boolean flag){
		if (mapView != null){
			mapView.setSignIconVisibility(flag);
		}
	}
	
	/**
	 * 放大地图
	 */
	public void zoomIn() {
		if (mapView != null){
			mapView.zoomIn();
		}
	}

	/**
	 * 缩小地图
	 */
	public void zoomOut() {
		if (mapView != null){
			mapView.zoomOut();
		}
	}

	/**
	 * 将地图方向旋转至指北方向
	 */
	public void rotateMapToNorth() {
		if (mapView != null){
			mapView.rotateMapToNorth();
		}
	}

	/**
	 * 清除路线
	 */
	public void clearRoute() {
		if (mapView != null) {
			mapView.clearRoute();
		}
	}

	/**
	 * Separate from onDestory: this calls finish on the map view, while onDestory calls destroy.
	 */
	public void finish() {
		if (mapView != null) {
			mapView.finish();
		}
	}

	/**
	 * 地图触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches this frame is forwarded to the map view and reported as
		// consumed by returning true, whatever the map view does with it.
		mapView.onTouchEvent(event);
		return true;
	}
	
	/**
	 * loadType is passed through unchanged; the result arrives through cmccindoorCallBack rather
	 * than as a return value.
	 */
	public void loadMap(int loadType, CmccIndoorCallBack cmccindoorCallBack){
		if(mapView!=null){
			mapView.loadMap(loadType, cmccindoorCallBack);
		}
	}
	
	/**
	 * 销毁时调用
	 */
	public void onDestory(){
		if(mapView!=null){
			mapView.destroy();
		}
	}
	
	/**
	 * 获得当前地图方向
	 * @param listener
	 */
	public void getMapRotate(OnMapRotateCallBack listener){
		if(mapView!=null){
			mapView.getMapRotate(listener);
		}
	}
	
	/**
	 * 获取当前房间名称及坐标的所有信息
	 * @param listener
	 */
	public void getCurrentTouchPonit(OnTouchPointListener listener){
		if(mapView!=null){
			mapView.getCurrentTouchPoint(listener);
		}
	}
	
	/**
	 * 搜索关键字
	 * @param key
	 * @return
	 */
	public ArrayList<SearchResult> search(String key){
		return mapView.search(key);
	}
	
	/**
	 * 是否使用点击事件
	 */
	public void setClickOn(boolean isClick){
		if(mapView!=null){
			mapView.setClickOn(isClick);
		}
	}
	
	/**
	 * 获得当前楼层名称
	 */
	public String getCurFloorName(){
		return mapView.getCurFloorName();
	}
	
	/**
	 * 获得当前显示的层级
	 */
	public String getCurLevel(){
		return mapView.getCurLevel();
	}
	
	/**
	 * 上一层
	 */
	public String switchUpFloor(){
		// Returns the new level label; the up-button listener treats "-" as a special value.
		return mapView.switchUpFloor();
	}
	
	/**
	 * 向下
	 */
	public String switchDownFloor(){
		return mapView.switchDownFloor();
	}
	
	/**
	 * 同步定位点到轨迹视图
	 */
	public void syncPositionPointF(PointF pp){
		// positionSynced becomes true on the first call and is never reset here; each call appends
		// pp to the track view with a fixed 0.0f second argument.
		if(!positionSynced){
			positionSynced = true;
		}
		trackView.addLocation(pp, 0.0f);
	}

	/**
	 * 获取当前的比例尺
	 */
	public float getCurRealScale(){
		// Reads the PositionTask's curRealScale field, not this view's own field of the same name.
		return mapView.curRealScale;
	}
	
	/**
	 * 获取坐标所在的房间信息
	 */
	public RoomInfo pointInside(PointF p, String bid){
	    return mapView.pointInside(p, bid);
	}
	
	/**
	 * 用户执行楼层切换
	 * @param levelname 楼层名
	 * @return 地图当前楼层
	 */
	public String switchToFloor(String levelname){
		String floor = mapView.switchToFloor(levelname);
		return floor;
	}
	
	/**
	 * 切换到新的大厦
	 * @param floorid 所切换到的楼层的Id
	 * @param pp 坐标
	 * @param Bid 大厦id
	 * @param BName 大厦名称
	 */
	public void switchToPoint(String floorid, PointF pp, String Bid,String BName){
		if(mapView!=null){
			mapView.switchToPoint(floorid, pp, Bid, BName);
		}
	}
	
	/**
	 * 规划路线.
	 * @param startLoc 起点位置.
	 * @param endLoc 终点位置.
	 * @param indoor 指定路线计划类型，是室内还是室外.
     * @param listener 各类回调接口.
     */
	public void planRoute(InDoorLocationMap startLoc, InDoorLocationMap endLoc, String indoor, OnRoutedListener listener){
		if(mapView!=null){
			// This form takes full location objects and reports through the listener; the string
			// form below takes no listener.
			mapView.planRoute(startLoc, endLoc, indoor, listener);
		}
	}
	
	/**
	 * 规划路线.
	 * @param startPoi 起点信息.
	 * @param startfloor 起点楼层.
	 * @param endPoi 终点信息.
	 * @param endfloor 终点楼层.
     */
	public void planRoute(String startPoi, String startfloor, String endPoi, String endfloor){
		if(mapView!=null){
			// Takes the start and end points and floors as strings and returns nothing to the
			// caller.
			mapView.planRoute(startPoi, startfloor, endPoi, endfloor);
		}
	}
}
