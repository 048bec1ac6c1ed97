/*
 * Plays game sound effects and background music from the app's assets through a singleton behind
 * static methods, and init must run first. The Activity passed to init is used both to open asset
 * files and to run work on the UI thread. Effects are preloaded into one SoundPool and played by a
 * caller-chosen integer id. mSoundMap maps that id to the pool's sample id, and mLoadingSet marks
 * ids whose load is queued but not yet done. Music uses a single MediaPlayer that playBGM creates
 * on each call and that stopBGM or the next playBGM tears down. release frees both and resets the
 * flags so init can run again.
 */
package com.cl.plugin;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GameAudioManager {

    private static final String TAG = "ClAudioMgr";
    private static Activity mContext = null;
    
    // 单例
    private static GameAudioManager sInstance = null;
    /**
     * Every public method checks this first, so calls made before init or after release do
     * nothing.
     */
    private static boolean IS_INIT = false;
    private static boolean IS_READY = false;

    // SFX 资源
    private SoundPool mSoundPool;
    /**
     * Key is the caller's soundId and value is the SoundPool sample id; lookups default to 0,
     * which the code treats as "not loaded". Stored on the UI thread and looked up on the caller's,
     * so both hold its lock.
     */
    private SparseArray<Integer> mSoundMap = new SparseArray<>();
    /**
     * Used as a concurrent set: loadSFX adds ids on the caller's thread, and the runnable posted
     * to the UI thread removes them.
     */
    private ConcurrentHashMap<Integer, Boolean> mLoadingSet = new ConcurrentHashMap<>();
    /** Stream ids returned by play, which stopAllSFX stops. */
    private List<Integer> mStreamIds = new ArrayList<>();

    // BGM 资源
    private MediaPlayer mBgmPlayer;

    /**
     * 初始化管理器
     */
    public static void init(Activity activity) {
        // Repeated init calls are ignored, so the Activity from the first call stays in use until
        // release resets IS_INIT.
        if (IS_INIT) return;
        mContext = activity;
        if (sInstance == null) {
            sInstance = new GameAudioManager();
            sInstance.initAudioSystems();
            IS_INIT = true;
            Log.i(TAG, "AudioManager Initialized");
        }
    }

    private GameAudioManager() {}

    private void initAudioSystems() {
        initSoundPool();
        // No player exists until the first playBGM, so the BGM methods all tolerate a null
        // mBgmPlayer.
        mBgmPlayer = null; // BGM 在需要时创建
        IS_READY = true;
    }

    /**
     * 初始化SoundPool
     */
    private void initSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC) // 兼容老API
                .build();

        // With 32 streams already sounding, SoundPool stops a lower-priority stream to start a new
        // one, so heavy bursts of effects cut older ones short.
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(32) // 最大并发音效数
                .setAudioAttributes(audioAttributes)
                .build();

        // mSoundMap already receives the sample id when load() returns, before decoding finishes;
        // this listener only logs and never changes mSoundMap or mLoadingSet.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status != 0) {
                    Log.e(TAG, "Failed to load sound: " + sampleId + ", status: " + status);
                } else {
                    Log.d(TAG, "Sound loaded successfully: " + sampleId);
                }
            }
        });
    }

    private static GameAudioManager getInstance() {
        // Returns null before init; after init sInstance is already set, so the creation branch is
        // only a fallback.
        if (!IS_INIT) return null;
        if (sInstance == null) sInstance = new GameAudioManager();
        return sInstance;
    }

    // === 线程安全辅助 ===
    private static void runOnUI(Runnable r) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise; with no Activity the task runs synchronously on the caller's thread.
        if (mContext != null && r != null) {
            mContext.runOnUiThread(r);
        } else if (r != null) {
            r.run();
        }
    }

    // ==========================================
    // == SFX (音效) API
    // ==========================================

    /**
     * 【步骤 1】预加载音效 (注意：这会占用内存)
     * @param soundId 自定义ID
     * @param fileName assets目录下的文件名
     */
    public static void loadSFX(final String fileName, final int soundId) {
        if (!IS_INIT || mContext == null) {
            Log.e(TAG, "Cannot load SFX: Manager not initialized.");
            return;
        }

        GameAudioManager instance = getInstance();
        if (instance == null) return;

        // 检查是否已加载
        int existPoolId;
        synchronized (instance.mSoundMap) {
            existPoolId = instance.mSoundMap.get(soundId, 0);
        }
        // Duplicate requests for an id are dropped whether it is loaded or still queued, so
        // loading a different file under an id already in use is silently ignored.
        if (existPoolId != 0 || instance.mLoadingSet.containsKey(soundId)) {
            return;
        }

        // 标记正在加载
        instance.mLoadingSet.put(soundId, true);

        // The id is marked loading before the task is posted, so a second loadSFX made before this
        // runnable runs is rejected by the check above.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                GameAudioManager manager = getInstance();
                if (manager == null || manager.mSoundPool == null) return;
                try {
                    // openFd needs the asset to be stored uncompressed in the package; otherwise
                    // it throws IOException, which is caught below and clears the loading mark.
                    AssetFileDescriptor afd = mContext.getAssets().openFd(fileName);
                    // load 参数: afd, priority
                    int poolId = manager.mSoundPool.load(afd, 1);
                    
                    // Whether load succeeds or fails, the loading mark is removed, so a failed id
                    // can be requested again by a later loadSFX.
                    if (poolId != 0) {
                        synchronized (manager.mSoundMap) {
                            manager.mSoundMap.put(soundId, poolId);
                        }
                        manager.mLoadingSet.remove(soundId);
                        Log.d(TAG, "Loaded SFX OK: " + fileName + " (ID:" + soundId + " -> PoolID:" + poolId + ")");
                    } else {
                        Log.e(TAG, "Load returned 0 for: " + fileName);
                        manager.mLoadingSet.remove(soundId);
                    }
                    afd.close();
                } catch (IOException e) {
                    Log.e(TAG, "IO Error loading SFX: " + fileName, e);
                    manager.mLoadingSet.remove(soundId);
                } catch (Exception e) {
                    Log.e(TAG, "Unknown Error loading SFX: " + fileName, e);
                    manager.mLoadingSet.remove(soundId);
                }
            }
        });
    }

    /**
     * 【步骤 2】播放音效
     * @param soundId 之前加载时指定的ID
     */
    public static void playSFX(int soundId) {
        if (!IS_INIT) return;
        GameAudioManager manager = getInstance();
        if (manager == null || manager.mSoundPool == null) return;

        int poolId;
        synchronized (manager.mSoundMap) {
            poolId = manager.mSoundMap.get(soundId, 0);
        }
        // An id that is still loading is skipped without a log; the error is logged only when the
        // id was never requested or its load failed.
        if (poolId == 0) {
            // 还没加载好或者根本没加载
            if (!manager.mLoadingSet.containsKey(soundId)) {
                Log.e(TAG, "SFX NOT LOADED! Call loadSFX first for ID: " + soundId);
            }
            return;
        }

        // 播放参数: soundID, left, right, priority, loop(0=false, -1=true), rate
        manager.mStreamIds.add(manager.mSoundPool.play(poolId, 1f, 1f, 1, 0, 1f));
    }

    /**
     * 停止所有音效
     */
    public static void stopAllSFX() {
        if (!IS_INIT) return;
        GameAudioManager manager = getInstance();
        if (manager != null && manager.mSoundPool != null) {
            // SoundPool.stop() 需要指定 streamID，逐个停止 play 返回的流
            for (int streamId : manager.mStreamIds) {
                manager.mSoundPool.stop(streamId);
            }
            manager.mStreamIds.clear();
        }
    }

    // ==========================================
    // == BGM (背景音乐) API
    // ==========================================

    /**
     * 播放背景音乐 (自动处理)
     * @param fileName assets文件名
     * @param loop 是否循环
     */
    public static void playBGM(final String fileName, final boolean loop) {
        if (!IS_INIT || mContext == null) return;

        runOnUI(new Runnable() {
            @Override
            public void run() {
                GameAudioManager manager = getInstance();
                if (manager == null) return;

                // 1. 清理旧的 BGM
                if (manager.mBgmPlayer != null) {
                    // The old player is stopped and released before a new one is built, so at most
                    // one MediaPlayer exists at a time.
                    if (manager.mBgmPlayer.isPlaying()) {
                        manager.mBgmPlayer.stop();
                    }
                    manager.mBgmPlayer.release();
                    manager.mBgmPlayer = null;
                }

                // 2. 创建新的 BGM
                AssetFileDescriptor afd = null;
                try {
                    // mBgmPlayer is assigned before the source is set, so if openFd, setDataSource
                    // or prepare throws, an unstarted player stays in the field until stopBGM or
                    // the next playBGM releases it.
                    manager.mBgmPlayer = new MediaPlayer();
                    afd = mContext.getAssets().openFd(fileName);
                    manager.mBgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    manager.mBgmPlayer.setLooping(loop);
                    manager.mBgmPlayer.setVolume(1.0f, 1.0f);
                    
                    // 同步准备后播放
                    manager.mBgmPlayer.prepare();
                    // start follows the blocking prepare() just above, which runs on the UI thread
                    // whenever an Activity is set, so a large file holds up that thread until it
                    // is ready.
                    manager.mBgmPlayer.start();
                } catch (IOException e) {
                    Log.e(TAG, "BGM Error: " + e.getMessage());
                } finally {
                    if (afd != null) try { afd.close(); } catch (IOException ignored) {}
                }
            }
        });
    }

    /**
     * 暂停BGM
     */
    public static void pauseBGM() {
        if (!IS_INIT) return;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                GameAudioManager manager = getInstance();
                if (manager != null && manager.mBgmPlayer != null && manager.mBgmPlayer.isPlaying()) {
                    manager.mBgmPlayer.pause();
                }
            }
        });
    }

    /**
     * 恢复BGM
     */
    public static void resumeBGM() {
        if (!IS_INIT) return;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                GameAudioManager manager = getInstance();
                // Because isPlaying is also false once a non-looping track has ended, resumeBGM
                // then plays that track again from the start.
                if (manager != null && manager.mBgmPlayer != null && !manager.mBgmPlayer.isPlaying()) {
                    manager.mBgmPlayer.start();
                }
            }
        });
    }

    /**
     * 停止BGM并释放
     */
    public static void stopBGM() {
        if (!IS_INIT) return;
        // Taken now, so that the task still finds the player when release resets the manager
        // before the task runs.
        final GameAudioManager manager = getInstance();
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (manager != null && manager.mBgmPlayer != null) {
                    if (manager.mBgmPlayer.isPlaying()) {
                        manager.mBgmPlayer.stop();
                    }
                    manager.mBgmPlayer.release();
                    manager.mBgmPlayer = null;
                }
            }
        });
    }

    /**
     * The same value goes to both channels and affects only the current player; the next playBGM
     * resets the volume to 1.0.
     */
    public static void setBGMVolume(final float volume) {
        if (!IS_INIT) return;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                GameAudioManager manager = getInstance();
                if (manager != null && manager.mBgmPlayer != null) {
                    manager.mBgmPlayer.setVolume(volume, volume);
                }
            }
        });
    }

    // ==========================================
    // == 清理资源
    // ==========================================

    /**
     * 彻底释放所有音频资源
     * 建议在 Activity onDestroy 时调用
     */
    public static void release() {
        stopBGM();
        
        if (sInstance != null) {
            if (sInstance.mSoundPool != null) {
                sInstance.mSoundPool.release();
                sInstance.mSoundPool = null;
            }
        }
        
        if (sInstance != null) {
            sInstance.mSoundMap.clear();
            sInstance.mLoadingSet.clear();
        }
        
        // Clearing sInstance and IS_INIT makes every public method a no-op until init is called
        // again, which then builds a fresh instance and SoundPool.
        sInstance = null;
        IS_INIT = false;
        IS_READY = false;
        Log.d(TAG, "AudioManager Released");
    }
}
