/*
 * Lists the sign-in flows the tutorial can be in, plus NONE.
 */
package com.bratano.app.deathstar.tutorial;

enum SignInMode {
  NONE,
  SIGN_UP,
  SIGN_IN,
  SIGN_UP_AFTER_SIGN_IN
}
