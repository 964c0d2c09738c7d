package com.welnevex.core;

/**
 * Counts frames that run slower than a threshold while the screen is touched. After the given
 * number of such frames in a row it turns on the game's slowdown mode.
 */
class TouchProblemDetectorDavide {
    int m_framesToDetect;
    float m_thresholdMS;
    int m_slowTouchedFrames;

    TouchProblemDetectorDavide(int framesToDetect, int thresholdMS, therunactivity activity) {
        m_framesToDetect = framesToDetect;
        reset(thresholdMS);
    }

    public void reset(float thresholdMS) {
        m_thresholdMS = thresholdMS;
        m_slowTouchedFrames = 0;
    }

    public void onFrame() {
        if (input.isTouched() && gamewindow.frameTimeMS() > m_thresholdMS) {
            m_slowTouchedFrames++;
        } else {
            m_slowTouchedFrames = 0;
        }
        if (m_slowTouchedFrames >= m_framesToDetect
                && !gamewindow.getOption(gamewindow.OPTION_SLOWDOWNMODE)) {
            log.warning("TouchProblemDetectorDavide: slow frames while touched, slowdown mode on");
            gamewindow.setOption(gamewindow.OPTION_SLOWDOWNMODE, true);
        }
    }
}
