package com.bratano.app.ui;

class SpringTranslationListener extends com.facebook.b.i {
  final InAppcastingActivity activity;

  SpringTranslationListener(InAppcastingActivity counterSpringListener) {
    super();
    activity = counterSpringListener;
  }

  @Override
  public void a(com.facebook.b.j spring) {
    if (activity.isLandscape() && !activity.isFullWidthDisplay()) {
      double translateX = com.facebook.b.r.a(
        spring.b(), 0.0d, 1.0d, 0,
        activity.deviceScrollView.getWidth() * 3);
      activity.deviceScrollView.setTranslationX((float) translateX);
    } else {
      double translateY = com.facebook.b.r.a(
        spring.b(), 0.0d, 1.0d, 0,
        activity.deviceList.getHeight() * 3);
      activity.deviceList.setTranslationY((float) translateY);
    }
  }
}
