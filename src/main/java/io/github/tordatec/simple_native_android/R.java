package io.github.tordatec.simple_native_android;

public final class R {
  private R() {
  }
}
