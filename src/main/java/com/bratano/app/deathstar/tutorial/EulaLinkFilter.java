/*
 * Turns each EULA link match into a URL of the form packageName:asset. The matched text and the
 * default URL are ignored, so every match points at the same configured asset.
 */
package com.bratano.app.deathstar.tutorial;

import android.text.util.Linkify;

import java.util.regex.Matcher;

class EulaLinkFilter implements Linkify.TransformFilter {
  final WelcomeDialogFragment fragment;
  final String asset;
  EulaLinkFilter(final WelcomeDialogFragment fragment, final String asset) {
    this.fragment = fragment;
    this.asset = asset;
  }
  @Override
  public String transformUrl(Matcher match, String url) {
    return fragment.getActivity().getPackageName() + ":" + asset;
  }
}
