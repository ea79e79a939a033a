/*
 * Declares the contract that a live-streaming engine implementation fulfils, covering camera
 * preview, beauty and sticker effects, push and recording, sound effects, audio mixing and remote
 * video rendering. It also holds two pieces of concrete code that every subclass inherits. The
 * first is a static accelerometer that is shared by the whole process and is started and stopped
 * as a single instance. The second is an FFmpeg (JavaCPP) PCM resampler that keeps its SwrContext
 * and sample counts in instance fields between calls. The resampler is opened lazily on the first
 * call with isOpen true and released by a call with isOpen false.
 */
package com.galmeto.engine.kklivepush;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.galmeto.engine.KkLog;
import com.galmeto.engine.agroa.MyEngineEventHandler;
import com.galmeto.engine.live.CameraCapture;
import com.galmeto.engine.live.EffectParam;
import com.galmeto.engine.live.MAudioRecord;
import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.utils.Accelerometer;

import io.agora.rtc.live.LiveTranscoding;

import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.swresample;

public abstract class KKLiveEngine
{
    /**
     * This flag is public, static and mutable, so one assignment changes it for every engine
     * instance in the process.
     */
    public static boolean VERBOSE = false;
    public abstract void createEngine();

    public abstract SurfaceView createRenderView(Context mContext);

    public abstract void changedWorkMode(int WorkMode);

    public abstract void destroyEngine();

    public abstract void setOnMessageListener(KKImageRenderer.OnPreviewMessageListener opeml,
                                              BaseEngine.OnPushMessageListener opml,
                                              MAudioRecord.AudioInterface ai,
                                              KKImageRenderer.OnGetMixTextureListener listener);

    public abstract void setBitrateOnFly(int bitrate);

    public abstract void configEngine(KKPushConfig config);

    public abstract void init(Context mContext, int workmode);

    public abstract MyEngineEventHandler getEngineEventHandler();

    /**
     *  设置音效类型
     * @param type
     * @param ep
     */
    public abstract void setEffectType(int type, EffectParam ep);

    public abstract void startSnap(boolean is);

    public abstract void setBeauty(float beauty);

    public abstract void setFlipHorizontal(boolean flip);

    public abstract Camera.Size getPreviewSize();

    public abstract void setParameters(String t);

    public abstract boolean isTextureEncodeSupported();

    public abstract void switchLand(boolean is);

    public abstract int setSpeakerphoneVolume(int paramInt);

    public abstract void focusOnTouch(final MotionEvent event);

    public abstract void setFocus(int x, int y);

    public abstract void setRemoteVideoStreamType(int global_uid, int stream_type);

    public abstract void doRenderRemote(int uid, SurfaceView videoView, int RENDER_MODE_HIDDEN);

    public abstract void setStickPicNew(String path);

    public abstract void setBeautyPara(int key, int value);

    public abstract void setPreviewSizeType(CameraCapture.PreviewSizeType sizeType);

    public abstract void setAudioDataCallbackInterface(MAudioRecord.AudioDataCallbackInterface listener);

    public abstract void stopPreview();

    public abstract int setLiveTranscoding_Ex(LiveTranscoding mAgoraTranscoding);

    public abstract int setLiveTranscoding(LiveTranscoding mAgoraTranscoding);

    public abstract int setVolume(int i, int id);

    public abstract  boolean glCapture(SurfaceView surfaceView, BitmapReadyCallbacks cb, int width, int heigh);

    public abstract Bitmap getBmp();

    public abstract int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    public abstract int preloadEffect(int soundId, String filePath);

    public abstract int setPushRtmp(boolean enabled, String url);

    public abstract int switchCamera();

    public abstract int startRecord(int type, String path, String filePath);

    public abstract void setAudioProcess(boolean isAudioProcess);

    public abstract int stopRecord();

    public abstract CameraCapture getCamCapture();

    public abstract String getPushIp();

    public abstract int startPush(String mCurrentURL, boolean b);

    public abstract boolean startPreview(int cameraID, SurfaceView localVideoView, int RENDER_MODE_HIDDEN, boolean isMirror);

    public abstract void setSoftEncode(boolean isSoftEncode);

    public abstract  void setProcessModel(int mode);

    public abstract int stopPush();

    public abstract int mutedLocalStream(int key, int value, boolean enabled);

    public abstract int mutedRemoteStream(int global_uid,boolean mute, int key, boolean value);

    public abstract int pauseAllEffects();

    public abstract int pauseEffect(int id);

    public abstract int resumeAllEffects();

    public abstract int resumeEffect(int id);

    public abstract int voiceChange(int type);

    public abstract int startAudioMixing(String musicPath, Boolean r,Boolean b, int tmp);

    public abstract int stopAllEffects();

    public abstract int stopEffect(int id);

    public abstract int unloadEffect(int id);

    public abstract int enableReverb(boolean enable);

    public abstract int adjustAudioMixingPlayoutVolume(int volume);

    public abstract int adjustAudioMixingPublishVolume(int volume);

    public abstract int getAudioMixingCurrentPosition();

    public abstract int getAudioMixingDuration();

    public abstract int getAudioMixingPlayoutVolume();

    public abstract int getAudioMixingPublishVolume();

    public abstract int pauseAudioMixing();

    public abstract int resumeAudioMixing();

    public abstract int setAudioMixingPosition(int pos);

    public abstract int stopAudioMixing();

    public abstract void setFaceBrightLevel(int level);

    public abstract void setFaceSkinSoftenLevel(int level);

    public abstract void enterBackGroud(boolean is);

    public abstract void uinit();

    /**
     * This callback is passed to glCapture, and its single method receives the captured Bitmap.
     */
    public interface BitmapReadyCallbacks {
        void onBitmapReady(Bitmap bitmap);
    }

    public abstract void setIsAdaptiveBitrate(boolean adaptive, int level);

    public abstract void pushExternalPic(Bitmap bitmap, boolean b);

    /**
     * There is one static slot for the whole process, so registering from any engine or context
     * replaces the sensor that was registered before.
     */
    private static Accelerometer mAccelerometer = null;

    //注册重力感应器
    public static void registerAccelerometer(Context mContext){
        // Each call stops any previous instance, then builds and starts a fresh one.
        unregisterAccelerometer();
        mAccelerometer = new Accelerometer(mContext);
        mAccelerometer.start();
    }

    /**
     * When nothing is registered this does nothing. Clearing the field afterwards lets the next
     * register call build a new Accelerometer instead of stopping this one a second time.
     */
    public static void unregisterAccelerometer(){
        if (mAccelerometer != null) {
            mAccelerometer.stop();
            mAccelerometer = null;
        }
    }

    private int[] targetLineSize;//下采样之后大小
    /**
     * These are FFmpeg channel-layout bitmasks, not channel counts. Stereo sets two bits (0x1 and
     * 0x2) and mono sets one, so av_get_channel_layout_nb_channels gives 2 and 1 for them.
     */
    public final static long AV_CH_LAYOUT_MONO = 0x00000004L;
    public final static long AV_CH_LAYOUT_STEREO = 0x00000003L;
    /**
     * This context is created on the first open call and reused by every later call until Resample
     * is called with isOpen false. The other fields below are set at the same time as it.
     */
    private swresample.SwrContext swrContext;
    private int sampleFormat;
    /**
     * This is the fixed number of input samples per channel that every swr_convert call claims to
     * read, whatever the length of srcAudio.
     */
    private int sourceSamples;
    private int targetSamples;
    /**
     * This tracks the largest output sample count allocated so far, so the output buffer is
     * allocated again only when a call needs more.
     */
    private int targetMaxSamples;
    /**
     *
     * @param srcAudio 传入的pcm数据
     * @param targetAudio 传出的pcm数据
     * @param srcSampleRate 原始采样率
     * @param targetSampleRate 目标采样率
     * @param srcChannel 原始声道布局
     * @param targetChannel 目标声道布局
     * @param isOpen false 时释放重采样上下文
     * @return 输出数据字节数，失败返回负值
     */
    public int Resample(byte[] srcAudio, byte[] targetAudio, int srcSampleRate, int targetSampleRate,
                        int srcChannel,//原始声道
                        int targetChannel, boolean isOpen){
        // targetChannel is treated as a layout mask, so passing a plain count such as 2 would be
        // read as a mask with a single bit set and give one channel.
        int targetChannelCount = avutil.av_get_channel_layout_nb_channels(targetChannel);
        if (isOpen) {
            // The rates, layouts and format are applied only when the context is created. Later
            // calls with different rates or layouts keep the first settings until the context is
            // closed and opened again.
            if (swrContext == null) {
                swrContext = swresample.swr_alloc();
                if (swrContext == null)
                    return -1;
                sampleFormat = avutil.AV_SAMPLE_FMT_S16;
                // Input and output are both signed 16-bit, so one stereo call at this count reads
                // 2048 × 2 channels × 2 bytes = 8192 bytes of srcAudio.
                sourceSamples = 1024 * 2;//原始采样数
                avutil.av_opt_set_int(swrContext, "in_channel_layout", srcChannel, 0);
                avutil.av_opt_set_int(swrContext, "in_sample_rate", (long) srcSampleRate, 0);
                avutil.av_opt_set_sample_fmt(swrContext, "in_sample_fmt", sampleFormat, 0);
                avutil.av_opt_set_int(swrContext, "out_channel_layout", targetChannel, 0);
                avutil.av_opt_set_int(swrContext, "out_sample_rate", (long) targetSampleRate, 0);
                avutil.av_opt_set_sample_fmt(swrContext, "out_sample_fmt", sampleFormat, 0);
                // If initialisation fails, the context is freed and the field is set back to null,
                // so the next open call tries the whole setup again instead of using a half-built
                // context.
                if (swresample.swr_init(swrContext) < 0) {
                    swresample.swr_free(swrContext);
                    swrContext = null;
                    return -1;
                }
                // This is the first output size estimate. For example, 2048 input samples going
                // from 44100 Hz to 48000 Hz gives 2048 × 48000 / 44100 ≈ 2229.1 samples, which the
                // rounding mode passed here turns into 2229 or 2230.
                targetSamples = (int) avutil.av_rescale_rnd(sourceSamples, targetSampleRate, srcSampleRate, 3);
                targetMaxSamples = targetSamples;
                avutil.av_samples_alloc(targetAudio, targetLineSize, targetChannelCount, targetSamples, sampleFormat, 0);
            }
            // On each call the estimate adds the samples that swresample still holds from earlier
            // calls, so the output room also covers that delay. For example, a delay of 100
            // samples makes the input side 2148 and the result about 2338 at the same rates.
            targetSamples = (int) avutil.av_rescale_rnd(swresample.swr_get_delay(swrContext, srcSampleRate) + sourceSamples, targetSampleRate,
                    srcSampleRate, 3);
            // The buffer only grows. A smaller estimate reuses the larger buffer that was already
            // allocated.
            if (targetSamples > targetMaxSamples) {
                avutil.av_samples_alloc(targetAudio, targetLineSize, targetChannelCount, targetSamples, sampleFormat, 0);
                targetMaxSamples = targetSamples;
            }
            // swr_convert can return fewer samples than targetSamples when it keeps some back for
            // later. A negative result is an FFmpeg error code, which is logged and returned to
            // the caller unchanged.
            int convertedSamples = swresample.swr_convert(swrContext, targetAudio, targetSamples, srcAudio, sourceSamples);
            if (convertedSamples < 0) {
                KkLog.error("", "lzx Resample swresample.swr_convert result = " + convertedSamples);
                return convertedSamples;
            }
            // This returns bytes, not samples: converted samples × channels × 2 bytes with
            // alignment 1. For example, 2229 stereo samples give 2229 × 2 × 2 = 8916 bytes.
            return avutil.av_samples_get_buffer_size(targetLineSize, targetChannelCount, convertedSamples, sampleFormat, 1);
        } else {
            // Closing when no context exists still returns 0. A later call with isOpen true then
            // rebuilds the context with whatever rates and layouts that call passes.
            if (swrContext != null) {
                swresample.swr_free(swrContext);
                swrContext = null;
            }
            return 0;
        }
    }
}
