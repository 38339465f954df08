/*
 * Package-private callback that reports a rotation angle in degrees about a focus point.
 */
package com.melnetia.photoview;

interface OnRotateListener {
    void onRotate(float degrees, float focusX, float focusY);
}
