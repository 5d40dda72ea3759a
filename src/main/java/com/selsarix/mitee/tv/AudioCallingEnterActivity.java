/*
 * Activity with no code of its own; all behavior comes from AppCompatActivity.
 */
package com.selsarix.mitee.tv;

import androidx.appcompat.app.AppCompatActivity;

public class AudioCallingEnterActivity extends AppCompatActivity {

}
