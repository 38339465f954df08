package com.melnetia.refresh;

/**
 * Receives the UI callbacks from PtrFrameLayout: prepare, begin, complete and reset, plus every
 * position change during a pull.
 */
public interface PtrUIHandler  {

    /**
     * refresh prepare
     *
     * @param frame
     */
    public void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * perform refreshing UI
     */
    public void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * perform UI after refresh
     *
     * @param frame
     */
    public void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * reset when PtrFrameLayout cancel
     *
     * @param frame
     */
    public void onUIReset(PtrFrameLayout frame);

    /**
     * update UI when position is changed
     *
     * @param frame
     * @param isUnderTouch
     * @param status
     * @param currentPos
     * @param lastPos
     * @param oldContentTop
     * @param oldHeaderTop
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int currentPos, int lastPos,
                            float oldContentTop, float oldHeaderTop);
}
