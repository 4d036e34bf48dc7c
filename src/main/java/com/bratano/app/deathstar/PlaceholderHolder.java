package com.bratano.app.deathstar;

/* package */ class PlaceholderHolder {
}
