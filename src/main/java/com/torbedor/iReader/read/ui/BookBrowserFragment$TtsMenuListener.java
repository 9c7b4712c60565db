/*
 * Receives the read-aloud menu's user actions and routes each one to either the plain TTS engine
 * and manager or the AI TTS manager, depending on the current mode in DownloadTaskFactory. Most
 * actions also notify the ReadPresenter, which is obtained through a different fragment accessor
 * at each call site. The timer and voice buttons open windows through the fragment's window
 * control and attach nested listeners that keep a reference back to this object. The reading
 * config and the TTS window are captured when the listener is built and are read again on each
 * mode or voice change.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowReadTTSTimeOut;
import com.torbedor.iReader.ui.window.WindowTTSVoice;

import ttstimer.TimeoutConfig;

import ttsmode.DownloadTaskFactory;

import ttsmenu.TtsListener;

import chapter.ChapterChecker;

import presenter.ReadPresenter;

public class BookBrowserFragment$TtsMenuListener implements TtsListener {

    public final BookBrowserFragment fragment;
    public final Config_Read read;
    public final WindowReadTTS tts;

    public BookBrowserFragment$TtsMenuListener(BookBrowserFragment fragment, Config_Read read, WindowReadTTS tts) {
        this.fragment = fragment;
        this.read = read;
        this.tts = tts;
    }

    /**
     * TTS mode updates both the engine and the manager so they stay on the same speed; AI mode
     * updates only the AI manager. In any other mode no player changes, but the presenter is still
     * told about the new speed.
     */
    @Override
    public void onSpeedChange(int speed) {
        if (DownloadTaskFactory.isTtsMode()) {
            fragment.mTtsEngine.ttsSpeedTo(speed);
            fragment.mTtsManager.setSpeed(speed);
        } else if (DownloadTaskFactory.isAiMode()) {
            fragment.mAiTtsManager.setSpeed(speed);
        }

        ((ReadPresenter) BookBrowserFragment.getPresenterOnSpeed(fragment)).onSpeedChanged(DownloadTaskFactory.isAiMode(), speed);//换速度
    }

    /**
     * The order is: notify the presenter, stop whichever player is active, post ExitTask to the
     * handler, then report that exit has finished. Because ExitTask is posted, it runs after
     * onExitFinished has already been called.
     */
    @Override
    public void onExit() {
        ((ReadPresenter) BookBrowserFragment.getPresenterOnExit(fragment)).onExit(DownloadTaskFactory.isAiMode());

        if (DownloadTaskFactory.isAiMode()) {
            // The exit text depends on mIsAiVoice, choosing between the AI-specific string and the
            // generic one.
            fragment.mAiTtsManager.exit(fragment.getContext().getString(fragment.mIsAiVoice ? R.string.tws_AI_has_exit : R.string.tws_has_exit),true,true);
        } else {
            fragment.mTtsManager.stop(BID.TTSStopBy.menu, true);
        }
        fragment.getHandler().post(new BookBrowserFragment$TtsMenuListener$ExitTask(this));

        ((ReadPresenter) BookBrowserFragment.getPresenterAfterExit(fragment)).onExitFinished(fragment.getBookId());
    }

    @Override
    public void back() {
        fragment.mAiTtsManager.back();
    }

    /**
     * The stored timeout is in milliseconds and the window takes minutes, so 1,800,000 ms becomes
     * 1,800,000 / 1000 / 60 = 30. Integer division drops any part of a minute.
     */
    @Override
    public void onTimerClick() {
        final WindowReadTTSTimeOut window = new WindowReadTTSTimeOut(fragment.getActivity());
        window.init(TimeoutConfig.getInstance().getTimeoutMillis() / 1000L / 60L);
        window.setListener(new BookBrowserFragment$TtsMenuListener$TimeoutListener(this, window));
        window.setButtomBackground(R.color.color_FA1A1C20);
        fragment.mControl.show(900000002, window);
    }

    @Override
    public void onPlayPauseClick() {
        fragment.mAiTtsManager.togglePlay();
    }

    /**
     * mTtsManager.onStopped runs in every mode, even when neither branch above stopped anything.
     */
    @Override
    public void onStopClick() {
        if (DownloadTaskFactory.isAiMode()) {
            fragment.mAiTtsManager.exit(null,true,fragment.mIsAiVoice);
        } else if (DownloadTaskFactory.isTtsMode()) {
            fragment.mTtsManager.stop(BID.TTSStopBy.menu, true);
        }
        fragment.mTtsManager.onStopped();

        ((ReadPresenter) BookBrowserFragment.getPresenterOnStop(fragment)).onStop();
    }

    /**
     * Clears the TTS highlight, makes sure the system status bar is shown, stores the new mode and
     * refreshes the window text, then switches players. Indexes 1 and 2 start AI reading; any
     * other index keeps or stops the current player.
     */
    @Override
    public void onModeChange(int checkedIdx) {
        if (fragment.mCore != null) {
            fragment.mCore.clrTTSMark();
        }
        // while AI reading is on, only mode 0 is handled here
        if (DownloadTaskFactory.isAiMode()) {
            if (checkedIdx != 0) {
                return;
            }
        }

        // When the reader normally hides the system bar, it is shown while the menu is open. The
        // bar padding is the fixed menu header height, except in multi-window mode, where the
        // fragment measures it from the activity.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(BookBrowserFragment.getHostActivity(fragment), true);
            BookBrowserFragment.getSystemBarView(fragment).showSystemStatusBar();
            if (!APP.isInMultiWindowMode) {
                tts.setBarPadding(IMenu.MENU_HEAD_HEI);
            } else {
                tts.setBarPadding(fragment.getBarPadding(fragment.getActivity()));
            }
        }

        BookBrowserFragment.setTtsMode(fragment, checkedIdx);
        fragment.mAiTtsManager.mForceWhiteBackground = false;
        tts.setTitleBarVisible(fragment.mShowTitleBar);
        tts.setBackButtonVisible(false);
        tts.setCheckText(read.mTTSMode, read.mTTSVoiceL, read.mTTSVoiceO, checkedIdx);

        ((ReadPresenter) BookBrowserFragment.getPresenterOnModeChange(fragment)).onModeChanged(checkedIdx, fragment.mTtsManager.getCurrentVoice());
        // The mode-switching flag is set before the old TTS stops, and AI reading then restarts at
        // the current read position. The speed shown in the window is taken from the AI manager
        // after the switch.
        if (checkedIdx == 1 || checkedIdx == 2) {
            BookBrowserFragment.setModeSwitching(fragment, true);
            fragment.mTtsManager.stopForModeChange(BID.TTSStopBy.notRecord, true, false, false, TWSManager.ExitCode.CHANGE_MODE);
            fragment.startAiReading(fragment.getReadPosition(), 1);
            tts.setSpeed(fragment.mAiTtsManager.getSpeed());
        } else {
            // The check covers the chapter after the last one on the current page, at
            // getPageMaxChapterIndex() + 1. If that chapter is locked, the active player is
            // stopped. TTS mode stops with a NORMAL exit code, and any other mode exits AI reading
            // with its exit message.
            if (ChapterChecker.getInstance().isChapterLocked(BookBrowserFragment.getBook(fragment), 1, fragment.mCore.getPageMaxChapterIndex() + 1)) {
                if (DownloadTaskFactory.isTtsMode()) {
                    fragment.mTtsManager.stopWithCode(BID.TTSStopBy.notRecord, true,TWSManager.ExitCode.NORMAL);
                } else {
                    fragment.mAiTtsManager.exit(PluginRely.getAppContext().getString(R.string.tws_AI_has_exit), true, true);
                }
            }
        }

    }

    @Override
    public void onVoiceClick() {
        final WindowTTSVoice windowTTSVoice = new WindowTTSVoice(fragment.getActivity());
        windowTTSVoice.init(fragment.mTtsManager.getLocalVoiceNames(), fragment.mTtsManager.getLocalVoiceIds(), fragment.mTtsManager.getOnlineVoiceNames(), fragment.mTtsManager.getOnlineVoiceIds());
        // The window gets index 0 when mTTSMode is 0 and index 1 for any other value, together
        // with both the local and the online voice ids from the config.
        windowTTSVoice.setCheckedTTS(read.mTTSMode == 0 ? 0 : 1, read.mTTSVoiceL, read.mTTSVoiceO);
        windowTTSVoice.setOnTTSVoiceChangedListener(new BookBrowserFragment$TtsMenuListener$VoiceChangedListener(this, windowTTSVoice));
        windowTTSVoice.setButtomBackground(R.color.color_FA1A1C20);
        fragment.mControl.show(900000012, windowTTSVoice);
        // Outside TTS mode, changeVoiceSuccess is called on the window right after it is shown,
        // with an empty string.
        if (!DownloadTaskFactory.isTtsMode()) {
            windowTTSVoice.changeVoiceSuccess("");
        }

        windowTTSVoice.mIvBack.setOnClickListener(new BookBrowserFragment$TtsMenuListener$BackClickListener(this));
    }

    @Override
    public void onPreviousClick() {
        fragment.mAiTtsManager.playPrevious();
    }

    @Override
    public void onNextClick() {
        fragment.mAiTtsManager.playNext();
    }

    /**
     * The TTS mark is cleared whenever the menu appears, but the AI window is set up only when the
     * mode is not TTS.
     */
    @Override
    public void onShow() {
        if (fragment.mCore != null) {
            fragment.mCore.clrTTSMark();
        }
        if (DownloadTaskFactory.isTtsMode()) {
            return;
        }
        BookBrowserFragment.initAiTtsWindow(fragment, tts, read);
    }

}
