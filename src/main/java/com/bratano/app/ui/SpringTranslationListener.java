/*
 * Moves the device views as a Rebound spring changes. In landscape on a display that is not full
 * width, it slides deviceScrollView sideways; otherwise it slides deviceList down.
 */
package com.bratano.app.ui;

class SpringTranslationListener extends com.facebook.rebound.SimpleSpringListener {
  final InAppcastingActivity activity;

  SpringTranslationListener(InAppcastingActivity counterSpringListener) {
    super();
    activity = counterSpringListener;
  }

  @Override
  public void onSpringUpdate(com.facebook.rebound.Spring spring) {
    if (activity.isLandscape() && !activity.isFullWidthDisplay()) {
      // Maps spring values 0 to 1 linearly onto 0 to three times the view's width. For a 400 px
      // wide view, 0.5 gives 600 px. Overshoot past 1 extends the same line.
      double translateX = com.facebook.rebound.SpringUtil.mapValueFromRangeToRange(
        spring.getCurrentValue(), 0.0d, 1.0d, 0,
        activity.deviceScrollView.getWidth() * 3);
      activity.deviceScrollView.setTranslationX((float) translateX);
    } else {
      // Same mapping on the list's height. For a 300 px tall list, 1.0 moves it 900 px.
      double translateY = com.facebook.rebound.SpringUtil.mapValueFromRangeToRange(
        spring.getCurrentValue(), 0.0d, 1.0d, 0,
        activity.deviceList.getHeight() * 3);
      activity.deviceList.setTranslationY((float) translateY);
    }
  }
}
