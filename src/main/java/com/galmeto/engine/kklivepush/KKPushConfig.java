/*
 * Holds every setting that a push session needs in one mutable bean, which configEngine receives.
 * It covers the capture and encoded video geometry, the encoder choices, the audio format, the
 * RTMP target, and a separate group of Agora channel and encoder parameters. The public int
 * constants are the values that the int fields are meant to hold. Apart from a few fields with
 * explicit defaults, every field starts at Java's zero, false or null until its setter is called.
 * None of the setters validates its value or checks it against the other fields, so keeping the
 * settings consistent with each other is up to the caller.
 */
package com.galmeto.engine.kklivepush;

import com.galmeto.engine.push.MRect;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class KKPushConfig {
	// push mode
	public static final int PUSH_DATA_SOFT_ENCODE = 1;
	public static final int PUSH_DATA_HARD_ENCODE = 2;

	/**
	 * These are push status codes. NONE is 0, which matches the default value of an int field that
	 * has not been set.
	 */
	public static final int KKPUSH_STATUS_NONE  = 0;
	public static final int KKPUSH_STATUS_START = 1;
	public static final int KKPUSH_STATUS_STOP  = 2;
	public static final int KKPUSH_STATUS_ERROR = 3;

	// H264 video profile
	public static final int PUSH_BASELINE_PROFILE = 1;
	public static final int PUSH_HIGH_PROFILE = 2;
	public static final int PUSH_MAIN_PROFILE = 3;

	// Video pixel format
	public static final int PUSH_VIDEO_FORMAT_I420 = 0x50000811;
	public static final int PUSH_VIDEO_FORMAT_NV21 = 0x70000002;
	public static final int PUSH_VIDEO_FORMAT_NV12 = 0x70000003;
	public static final int PUSH_VIDEO_FORMAT_RGB32 = 0x17000777;
	public static final int PUSH_VIDEO_FORMAT_BGR32 = 0x17001777;

	// Video flip type
	public static final int PUSH_VIDEO_FLIP_NONE = 0;
	public static final int PUSH_VIDEO_FLIP_HORIZONTAL = 2;
	public static final int PUSH_VIDEO_FLIP_VERTICAL = 4;

	// video rotate degree
    public static final int PUSH_VIDEO_ROTATE_90 = 1;
    public static final int PUSH_VIDEO_ROTATE_180 = 2;
    public static final int PUSH_VIDEO_ROTATE_270 = 3;

	// Log flag
	public static final int PUSH_LOGFLAG_INFO = 0;
	public static final int PUSH_LOGFLAG_ERROR = 1;
	public static final int PUSH_LOGFLAG_DEBUG = 2;

	public static final int PUSH_CAMERA_MODE_NORMAL = 1;
	public static final int PUSH_CAMERA_MODE_SMOOTH = 2;

	// Audio config
	public static final int PUSH_AUDIO_SAMPLERATE_44100 = 44100;
	public static final int PUSH_AUDIO_SAMPLERATE_32000 = 32000;
	public static final int PUSH_AUDIO_SAMPLERATE_24000 = 24000;
	public static final int PUSH_AUDIO_SAMPLERATE_22050 = 22050;
	public static final int PUSH_AUDIO_SAMPLERATE_16000 = 16000;
	public static final int PUSH_AUDIO_SAMPLERATE_12000 = 12000;
	public static final int PUSH_AUDIO_SAMPLERATE_11025 = 11025;
	public static final int PUSH_AUDIO_SAMPLERATE_8000 = 8000;
	public static final int PUSH_AUDIO_SAMPLERATE_36000 = 36000;
	public static final int PUSH_AUDIO_SAMPLERATE_48000 = 48000;

	/**
	 * These are channel counts (1 and 2), not the FFmpeg layout masks that KKLiveEngine.Resample
	 * expects, where stereo is 3 and mono is 4. Convert them before passing them to Resample.
	 */
	public static final int PUSH_AUDIO_CHANNLE_MONO = 1;
	public static final int PUSH_AUDIO_CHANNEL_STEREO = 2;

	// support so.
	public static final int SUPPORT_AUDIO_CHANNEL = 1;
	public static final int SUPPORT_AUDIO_SAMPLERATE = 2;
	public static final int SUPPORT_VIDEO_FORMAT = 3;

	// video resolution
	private int videoWidth;
	private int videoHeight;
	private int videoFormat;
	private int videoFrameRate;
	private int videoBitRate;
	private int videoFlip;
	private int videoRotate;
	public int getVideoRotate() {
        return videoRotate;
    }
    public void setVideoRotate(int videoRotate) {
        this.videoRotate = videoRotate;
    }
    // dst format
	private int dstVideoFormat;

	// video rectangle
	private MRect mVideoRect;

	/**
	 * Video is on by default. Setting this to true marks an audio-only session.
	 */
	private boolean mNoVideo = false;

	public boolean isNoVideo() {
		return mNoVideo;
	}
	public void setNoVideo(boolean mNoVideo) {
		this.mNoVideo = mNoVideo;
	}
	// audio param
	private int audioBitRate;
	private int audioChannel;
	/**
	 * Only this audio field has a non-zero default, so a config whose sample rate is never set
	 * still carries 48000 Hz.
	 */
	private int audioSampleRate = KKPushConfig.PUSH_AUDIO_SAMPLERATE_48000;
	// video H264 profile
	private int profile;

	private int encodeType;

	// H264 crf
	private int crf;

	// data push mode
	private int pushMode;

	// print log flag
	private int logFlag;

	// camera id;
	private int camID;

	// set the remote url to push stream
	private String rtmpURL;
	/**
	 * Dynamic bitrate is off by default. KKLiveEngine.setIsAdaptiveBitrate is a separate runtime
	 * switch that takes a level as well.
	 */
	private boolean dynamicRate = false;

	public boolean isDynamicRate() {
		return dynamicRate;
	}

	public void setDynamicRate(boolean dynamicRate) {
		this.dynamicRate = dynamicRate;
	}

	public int getCameraID() {
		return camID;
	}

	public void setCameraID(int id) {
		this.camID = id;
	}

	public void setDstVideoFormat(int format) {
		this.dstVideoFormat = format;
	}

	public int getDstVideoFormat() {
		return this.dstVideoFormat;
	}

	public void setAudioBitRate(int audioBitRate) {
		this.audioBitRate = audioBitRate;
	}

	public int getAudioBitRate() {
		return audioBitRate;
	}

	public void setAudioChannel(int channel) {
		this.audioChannel = channel;
	}

	public int getAudioChannel() {
		return audioChannel;
	}

	public void setAudioSampleRate(int samplerate) {
		this.audioSampleRate = samplerate;
	}

	public int getAudioSampleRate() {
		return this.audioSampleRate;
	}

	public void setOrientationMode(VideoEncoderConfiguration.ORIENTATION_MODE orientationMode) {
		  this.orientationMode = orientationMode;
	}
	/**
	 * This field stays null until setOrientationMode is called, so readers of getOrientationMode
	 * must handle null.
	 */
	private VideoEncoderConfiguration.ORIENTATION_MODE orientationMode;
	public VideoEncoderConfiguration.ORIENTATION_MODE getOrientationMode() {
		return orientationMode;
	}

	public void setProfile(int profile) {
		this.profile = profile;
	}

	public int getProfile() {
		return this.profile;
	}

	public void setEncodeType(int type) {
		this.encodeType = type;
	}

	public int getEncodeType() {
		return this.encodeType;
	}

	public void setCrf(int crf) {
		this.crf = crf;
	}

	public int getCrf() {
		return this.crf;
	}

	public void setPushMode(int mode) {
		this.pushMode = mode;
	}

	public int getPushMode() {
		return this.pushMode;
	}

	public void setVideoWidth(int width) {
		this.videoWidth = width;
	}

	public int getVideoWidth() {
		return this.videoWidth;
	}

	public void setVideoHeight(int height) {
		this.videoHeight = height;
	}

	public int getVideoHeight() {
		return this.videoHeight;
	}

	public void setVideoFormat(int format) {
		this.videoFormat = format;
	}

	public int getVideoFormat() {
		return this.videoFormat;
	}

	public void setVideoBitRate(int bitrate) {
		this.videoBitRate = bitrate;
	}

	public int getVideoBitRate() {
		return this.videoBitRate;
	}

	public void setVideoFlip(int flip) {
		this.videoFlip = flip;
	}

	public int getVideoFlip() {
		return this.videoFlip;
	}

	public void setVideoFrameRate(int rate) {
		this.videoFrameRate = rate;
	}

	public int getVideoFrameRate() {
		return this.videoFrameRate;
	}

	public void setRtmpURL(String url) {
		this.rtmpURL = url;
	}

	public String getRtmpURL() {
		return this.rtmpURL;
	}

	public void setLogFlag(int flag) {
		this.logFlag = flag;
	}

	public int getLogFlag() {
		return this.logFlag;
	}

	public void setVideoRect(MRect rect) {
		this.mVideoRect = rect;
	}

	public MRect getVideoRect() {
		return mVideoRect;
	}

	// for surface view device setting
	private boolean mSwapWidthAndHeight;

	/**
	 * Despite the spelling of the accessor names, this is the width and height swap flag for
	 * surface view devices, and it is false by default.
	 */
	public void setWapWidthAndHeight(boolean v) {
		mSwapWidthAndHeight = v;
	}

	public boolean isWapWidthAndHeight() {
		return mSwapWidthAndHeight;
	}

	// preview setting
	private int previewWidth;
	private int previewHeight;

	public void setPreviewWidth(int width) {
		this.previewWidth = width;
	}

	public int getPreviewWidth() {
		return this.previewWidth;
	}

	public void setPreviewHeight(int height) {
		this.previewHeight = height;
	}

	public int getPreviewHeight() {
		return this.previewHeight;
	}

	//声网参数
	private int mUid;
	public void setUid(int uid){
		this.mUid = uid;
	}
	public int getUid(){
		return  mUid;
	}
	/**
	 * The live client role is kept as a raw int, which is zero until it is set.
	 */
	private int mClientRole; //直播角色
	public void setClientRole(int role){
		this.mClientRole = role;
	}
	public int getClientRole(){
		return this.mClientRole;
	}

	private int mChannelProfile; //直播频道类型
	public void setChannelProfile(int type){
		this.mChannelProfile = type;
	}
	public int getChannelProfile(){
		return this.mChannelProfile;
	}

	private  String mPermissionKey;
	public void setPermissionKey(String key){
		this.mPermissionKey = key;
	}
    public String getPermissionKey(){
        return  this.mPermissionKey;
    }

    private  String mChannelName;//直播频道名
    public void setChannelName(String name){
        this.mChannelName = name;
    }
    public String getChannelName(){
        return this.mChannelName;
    }

	private  String mChannelKey;
	public void setChannelKey(String key){
		this.mChannelKey = key;
	}
	public String getChannelKey(){
		return  this.mChannelKey;
	}

    private  String mAppID;
    public void setAppID(String id){
        this.mAppID = id;
    }
    public String getAppID(){
        return this.mAppID;
    }

    /**
     * The FEC scheme switch is held as a String, not a boolean, and getMoreFecSchemeEnable returns
     * null until it is set.
     */
    private String mFecSchemeEnable;
	public void setMoreFecSchemeEnable(String enable){
		this.mFecSchemeEnable = enable;
	}
	public String getMoreFecSchemeEnable(){return this.mFecSchemeEnable; }

	/**
	 * The default of -1, rather than 0, lets a reader tell "no Agora video profile chosen" apart
	 * from profile 0.
	 */
	private int mVideoProfile = -1;
	public void setVideoProfile(int profile) {
		this.mVideoProfile = profile;
	}
	public int getVideoProfile() {
		return mVideoProfile;
	}
    /**
     * These Agora width and height values are stored separately from videoWidth and videoHeight,
     * and setting one pair does not change the other.
     */
    private int mVideoWidth_Agora; //声网分辨率的宽高
    private int mVideoHeight_Agora;
    public void setVideoWidth_Agora(int width){
        this.mVideoWidth_Agora = width;
    }
    public int getVideoWidth_Agora(){
        return this.mVideoWidth_Agora;
    }
    public void setVideoHeight_Agora(int height){
        this.mVideoHeight_Agora = height;
    }
    public int getVideoHeight_Agora(){
        return this.mVideoHeight_Agora;
    }
    private int mVideoFrameRate_Agora; // 声网视频帧率
    public void setVideoFrameRate_Agora(int rate){
        this.mVideoFrameRate_Agora = rate;
    }
    public int getVideoFrameRate_Agora(){
        return this.mVideoFrameRate_Agora;
    }
    private int mVideoBitRate_Agora; //声网视频码率
    public void setVideoBitRate_Agora(int rate){
        this.mVideoBitRate_Agora = rate;
    }
    public int getVideoBitRate_Agora(){
        return this.mVideoBitRate_Agora;
    }

    private  int mAudioscenario_Agora; //声网audio scenario
    public void setAudioscenario_Agora(int audioscenario){
        this.mAudioscenario_Agora = audioscenario;
    }
    public int getAudioscenario_Agora(){
        return this.mAudioscenario_Agora;
    }

    private int mAudioprofile_Agora; //声网audio profile
    public void setAudioprofile_Agora(int audioprofile){
        this.mAudioprofile_Agora = audioprofile;
    }
    public int getAudioprofile_Agora(){
        return this.mAudioprofile_Agora;
    }


	private  int mAudioInterval;
	public void setAudioInterval(int interval){
		this.mAudioInterval = interval;
	}
	public int getAudioInterval(){
		return this.mAudioInterval;
	}
	/**
	 * Acoustic echo cancellation starts enabled, unlike the other boolean flags in this class.
	 */
	private  boolean mbAudioAec = true;

	/**
	 * The parameter is a boxed Boolean that is unboxed on assignment, so passing null throws
	 * NullPointerException and leaves the previous value in place.
	 */
	public void setAudioAec(Boolean aec){
		 mbAudioAec = aec;
	}
	public boolean getAudioAec(){
		return this.mbAudioAec;
	}

	
}
