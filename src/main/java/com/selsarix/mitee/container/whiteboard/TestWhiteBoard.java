/*
 * An activity that only runs the base AppCompatActivity creation step and sets no layout or state
 * of its own.
 */
package com.selsarix.mitee.container.whiteboard;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class TestWhiteBoard extends AppCompatActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
