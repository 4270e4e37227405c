// Stand-in for React Native's WritableMap (React Native can't run here): the data handed to
// JavaScript, as a map.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableMap extends HashMap<String, Object> {
}
