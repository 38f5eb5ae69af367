package com.dradalor.lutronconnect.widget;

/**
 * Overview: A widget resizing to 4x2 of scene widget
 */
public class SceneWidget4x2 extends BaseSceneWidget {
}
