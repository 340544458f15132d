/*
 * Plays a list of images as a timed slideshow in a zoomable view, with pause, step back and
 * forward, refresh and share. The parent activity fetches imageList and calls loadImage. Each
 * loaded frame posts a delayed message to an ImageHandler, which calls loadImage again, so
 * playback is a chain of load, wait and load. currIndex, isPlay and mHandler are shared by the
 * buttons, the load callbacks and the lifecycle methods. Replacing mHandler is how an older
 * chain's pending load is made to stop. While paused, the step buttons load through
 * loadLastAndNext, which never schedules a next frame.
 */
package org.zalvador.satellite.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.imagedemo.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.zalvador.satellite.bean.ImageInfo;
import org.zalvador.satellite.utils.FileUtils;
import org.zalvador.satellite.utils.WLog;
import org.zalvador.satellite.widget.TitleBar;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class NewImageAnimAct extends NewImageDataAct implements View.OnClickListener,TitleBar.ITitleBarClickListener{

    /**
     * While playing, the index of the next image to load; while paused, the index of the shown
     * one. Each load wraps it into range first.
     */
    private int currIndex = 0;//图片滚动当前图片下标

    private ImageButton bt_last,bt_play,bt_next;
    /**
     * Refreshed from imageList on each load and used only to wrap currIndex.
     */
    private int size;//数据源数量

    /**
     * True until the first frame is shown: that frame goes through setImageBitmap, and later ones
     * go through setImageDrawable with a BitmapDrawable.
     */
    private boolean isFirst;

    private TextView tv_time,tv_desc;
    private LinearLayout ll_desc,ll_anim_bar;

    private PhotoView mImageiew;

    /**
     * The only message code the handler acts on; any other code is ignored.
     */
    private static final int SCOLLER_WHAT = 200;//消息的标识
    /**
     * Replaced when playback resumes, on restart and on a refresh while playing, and compared
     * against by the load callbacks.
     */
    private ImageHandler mHandler;
    /**
     * Holds mduration as read from the intent, taken before initData turns a zero duration into
     * 500 ms.
     */
    private int time;

    /**
     * Starts true, so the first loadImage after the data fetch already schedules the next frame
     * and playback begins by itself.
     */
    private boolean isPlay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_image_anim);

        initView();
        initData();
    }

    private void initView() {
        initTitle();
        bt_last = (ImageButton) findViewById(R.id.bt_new_image_anim_last);
        bt_play = (ImageButton) findViewById(R.id.bt_new_image_anim_play);
        bt_next = (ImageButton) findViewById(R.id.bt_new_image_anim_next);
        bt_play.setOnClickListener(this);
        bt_last.setOnClickListener(this);
        bt_next.setOnClickListener(this);

        tv_time = (TextView) findViewById(R.id.tv_new_image_anim_time);
        tv_desc = (TextView) findViewById(R.id.tv_new_image_anim_desc);

        ll_desc = (LinearLayout) findViewById(R.id.ll_new_image_anim_desc);

        ll_anim_bar = (LinearLayout) findViewById(R.id.ll_anim_bar);
        ll_anim_bar.setVisibility(View.VISIBLE);


        mImageiew = (PhotoView) findViewById(R.id.photoView_new_image_anim);

        //缓存过大时清理缓存
        String cacheSize = FileUtils.getTotalCacheSize(getApplicationContext());
        // The cache size text is judged by its unit. KB or MB leaves the cache alone, GB prunes
        // old files, and any other text deletes every file in the cache directory.
        if(cacheSize.contains("KB")||cacheSize.contains("MB")){

        }else if (cacheSize.contains("GB")){
            // Cuts the two-letter unit and parses the rest as an int, so "2GB" gives 2; at 1 or
            // more, only files past the three-day age are removed.
            String value = cacheSize.substring(0, cacheSize.length()-2);
            int gb = Integer.parseInt(value);
            if(gb >=1){
                File cache = StorageUtils.getCacheDirectory(getApplicationContext());// 获取缓存路径
                //清理缓存
                deleteFilesByDirectory(cache);
            }
        }else{
            // In this branch files are removed whatever their age, without the three-day rule.
            File cache = StorageUtils.getCacheDirectory(getApplicationContext());// 获取缓存路径
            //清理缓存
            if(cache!=null&&cache.exists()&&cache.isDirectory()){
                for(File item:cache.listFiles()){
                    item.delete();
                }
            }
        }

        mImageiew.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener(){

            @Override
            public void onViewTap(View view, float x, float y) {
                // Each tap flips ifShowInfo. In portrait, starting from true, the first tap shows
                // the info bar and the next hides it; in landscape every tap hides it.
                if(isPort&&ifShowInfo){//只有竖屏幕情况下才显示信息
                    showInfo();
                }else{
                    hideInfo();
                }
                ifShowInfo = !ifShowInfo;
            }
        });
    }

    /**
     *
     * @Title: deleteFilesByDirectory
     * @Description: Deletes the cache files older than three days in the specified directory
     * @param directory the cache directory
     */
    private static void deleteFilesByDirectory(File directory){

        if (directory != null && directory.exists() && directory.isDirectory())
        {
            for (File item : directory.listFiles())
            {
                // Age in milliseconds. The limit 1000*60*60*24*3 is 259,200,000 ms, which still
                // fits in an int.
                long writeTime = System.currentTimeMillis() - item.lastModified();
                if(writeTime>1000*60*60*24*3){//小于3天，文件时间都要保留，因为在使用
                    item.delete();
                }

            }
        }
    }

    private void initData() {
        isFirst = true;
        mHandler = new ImageHandler(this);
        // time keeps the raw intent value; only mduration gets the 500 ms default. A missing, zero
        // or negative duration therefore plays one frame every half second.
        time = mduration;
        if(mduration==0){
            mduration = 500;
        }
    }

    private void initTitle() {
        titleBar = (TitleBar) getView(R.id.titlebar_new_image_anim);
        titleBar.setTitleBarClickListener(this);
        titleBar.setRightButtonTxt("");
        titleBar.setRightButtonImgId(R.drawable.refresh_normal);
        titleBar.setRightButton2ImgId(R.drawable.share);

        titleBar.setLeftButtonTxt(mName);
        titleBar.setLeftButtonImgId(-1);
        titleBar.setTitle("");
        titleBar.update();

        // In landscape the title bar is hidden from the start, matching the full-screen window the
        // parent sets up.
        if(!isPort){
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_new_image_anim_last://上一张
                // Stepping only works while paused. The index moves first and loadLastAndNext
                // wraps it, so stepping back from 0 shows the last image.
                if(!isPlay){
                    currIndex--;
                    loadLastAndNext();
                }
                break;
            case R.id.bt_new_image_anim_next://下一张
                if(!isPlay){
                    currIndex++;
                    loadLastAndNext();
                }
                break;
            case R.id.bt_new_image_anim_play://播放动画
                play2Pause();
                break;

            default:
                break;
        }
    }

    //播放暂停切换
    private void play2Pause(){
        // Pausing removes the queued frame message. A load already running still finishes, and
        // because isPlay is then false, its callback keeps currIndex on that image and schedules
        // nothing.
        if(isPlay){//播放转换为暂停
            bt_play.setBackgroundResource(R.drawable.btn_play);
            mHandler.removeMessages(SCOLLER_WHAT);
            currIndex--;//回到显示的一张
        }else{//暂停转换为播放
            bt_play.setBackgroundResource(R.drawable.btn_pause);
            currIndex++;//从显示的下一张继续
            // A fresh handler makes any load still in flight from the earlier chain drop its
            // result, so only the chain started here plays on.
            mHandler = new ImageHandler(this);
            Message msg = new Message();
            msg.what = SCOLLER_WHAT;
            mHandler.sendMessageDelayed(msg, mduration);//发送一个播放的信号量
        }
        isPlay = !isPlay;
    }


    @Override
    public void loadImage() {

        // Runs for the first frame after each data fetch and for every frame message the handler
        // receives.
        if(imageList==null||imageList.size()<=0){//若list为空，直接退出
            return;
        }

        size = imageList.size();
        if(size>=1){//如果数据源数量大于1，处理滚动时相关变量

            // Wraps the index at both ends: with 5 images, 5 becomes 0 and -1 becomes 4.
            if(currIndex >= size){
                currIndex = 0;
            }
            if(currIndex < 0){
                currIndex = size-1;
            }
            ImageInfo imageInfo = imageList.get(currIndex);// 获得最新的图片
            String imgUrl = imageInfo.getImageurl();
            shareUrl = imageInfo.getImageurl();
            // shareImagePath is the disc-cache file path used as the shared image; shareUrl is the
            // remote address shared as the link.
            shareImagePath = mImageLoader.getDiscCache().get(imageInfo.getImageurl()).getPath();

            WLog.d(TAG, "shareUrl==="+shareUrl);

            // Captured so the completion callback sets currIndex from the image that actually
            // loaded, whatever the field holds by then.
            final int index = currIndex;
            final String des = imageInfo.getImageDesc();
            final String time = imageInfo.getImagetime();
            // A load begun before a refresh or a new start answers to a handler that was replaced
            // since; it is dropped, so only one chain runs.
            final ImageHandler handler = mHandler;
            //加载图片
            mImageLoader.loadImage(imgUrl, options,new ImageLoadingListener(){

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    WLog.d(TAG, imageUri+" "+failReason);
                    if(handler!=mHandler){
                        return;
                    }
                    // A failed image is skipped: the index moves past it and, while playing, the
                    // next frame is scheduled after the usual delay, so one bad address does not
                    // stop playback.
                    currIndex++;
                    if(isPlay){
                        Message msg = new Message();
                        msg.what = SCOLLER_WHAT;
                        mHandler.sendMessageDelayed(msg, mduration);//发送一个播放的信号量
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(handler!=mHandler){
                        return;
                    }

                    setInfo(time,des);

                    if(isFirst){
                        mImageiew.setImageBitmap(loadedImage);
                         isFirst = false;
                    }else{
                        mImageiew.setImageDrawable(new BitmapDrawable(getResources(),loadedImage), false);
                    }

                    // While playing, currIndex moves past the shown image; while paused it stays on it.
                    currIndex = isPlay ? index + 1 : index;
                    if(isPlay){
                        Message msg = new Message();
                        msg.what = SCOLLER_WHAT;
                        mHandler.sendMessageDelayed(msg, mduration);//发送一个播放的信号量
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // The loader cancels this load when a dropped one of the same image ends
                    // first; the frame is asked for again.
                    if(handler==mHandler){
                        mHandler.sendEmptyMessage(SCOLLER_WHAT);
                    }
                }
            });
        }
    }

    //加载上一张和下一张图片
    public void loadLastAndNext(){

        // Unlike loadImage, this neither checks the handler nor schedules a frame. A failed load
        // leaves the previous image and text shown while currIndex already points at the new one.
        if(imageList==null){
            return;
        }

        size = imageList.size();
        if(size>=1){//如果数据源数量大于1，处理滚动时相关变量

            // Same wrapping as in loadImage, so the step buttons cycle through the list.
            if(currIndex >= size){
                currIndex = 0;
            }
            if(currIndex < 0){
                currIndex = size-1;
            }
            ImageInfo imageInfo = imageList.get(currIndex);// 获得最新的图片
            shareUrl = imageInfo.getImageurl();
            shareImagePath = mImageLoader.getDiscCache().get(imageInfo.getImageurl()).getPath();
            final String imgUrl = imageInfo.getImageurl();
            final String des = imageInfo.getImageDesc();
            final String time = imageInfo.getImagetime();
            //加载图片
            mImageLoader.loadImage(imgUrl, options,new ImageLoadingListener(){

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    setInfo(time,des);
                    mImageiew.setImageDrawable(new BitmapDrawable(getResources(),loadedImage), false);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        // onPause has already set isPlay to false here. So the one frame queued now makes
        // loadImage redraw the image currIndex was stepped back to, and no further frames follow.
        mHandler = new ImageHandler(this);
        Message msg = new Message();
        msg.what = SCOLLER_WHAT;
        mHandler.sendMessageDelayed(msg, mduration);//发送一个播放的信号量
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving while playing also switches to paused, and currIndex is stepped back onto the
        // shown image so coming back shows it again.
        if(mHandler!=null&&isPlay){
            mHandler.removeMessages(SCOLLER_WHAT);//停止发送消息
            isPlay = false;
            currIndex--;//后退一张
            bt_play.setBackgroundResource(R.drawable.btn_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Holds the activity only through a WeakReference, so a queued frame message does not keep a
     * finished activity reachable; once the activity is collected, the message does nothing.
     */
    static class ImageHandler extends Handler{

        WeakReference<NewImageAnimAct> mActivity;

        public ImageHandler(NewImageAnimAct activity){
            mActivity = new WeakReference<NewImageAnimAct>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SCOLLER_WHAT:
                    NewImageAnimAct activity = mActivity.get();
                    if(activity!=null){
                        activity.loadImage();
                    }
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void leftButtonClick() {
    }


    @Override
    public void rightButtonClick() {
        // Both branches restart from the first image and fetch the list again. When the fetch
        // succeeds, its loadImage call restarts the chain if isPlay is still true.
        if(isPlay){
            mHandler.removeMessages(SCOLLER_WHAT);
            // The new handler drops the frame still loading, so only the reload's chain plays;
            // isPlay stays true, so the reload resumes playback.
            mHandler = new ImageHandler(this);//丢弃正在加载的一帧
            currIndex = 0;
            geXMLData();//点击刷新重新获取数据
        }else{
            currIndex = 0;
            geXMLData();//点击刷新重新获取数据
        }

    }

    @Override
    public void rightButton2Click() {
        // Sharing is limited to the paused state because shareImagePath and shareUrl change with
        // every frame during playback.
        if(isPlay){
            showToast("请在暂停时进行分享图片");
        }else{
            showShare();
        }
    }

    /**
     *
     * @Title: setInfo
     * @Description: Set the value of the text box
     * @param time the image time
     * @param desc the image description
     */
    private void setInfo(String time,String desc){
        tv_time.setText(time);
        tv_desc.setText(desc);
    }

    //显示信息栏
    private void showInfo(){
        ll_desc.setVisibility(View.VISIBLE);
    }

    //隐藏信息栏
    private void hideInfo(){
        ll_desc.setVisibility(View.GONE);
    }

    //进行分享
    private void showShare(){
        WLog.d(TAG, "share...");
        WLog.d(TAG, "shareUrl==="+shareUrl);
        WLog.d(TAG, "shareImagePath==="+shareImagePath);
        // The SDK is initialised before the share dialog is built. The dialog gets the activity
        // title, the disc-cache file of the current image and that image's address.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(mName);
        WLog.d(TAG, "shareImagePath:"+shareImagePath);
        oks.setImagePath(shareImagePath);
        oks.setUrl(shareUrl);
        oks.show(this);
    }
}
