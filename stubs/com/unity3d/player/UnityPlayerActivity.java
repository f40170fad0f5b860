// Stand-in for the Unity host's UnityPlayerActivity (com.unity3d.player): an activity whose whole
// content is the UnityPlayer view.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Creates mUnityPlayer in onCreate and shows it as the content view. The lifecycle methods are
 * those a subclass extends; onNewIntent makes the new Intent the activity's Intent.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    // Set by the subclass while the screen-capture prompt is up (an exported Unity activity keeps
    // the player running then); this stand-in has no player to pause.
    protected boolean IsPauseForRecording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
