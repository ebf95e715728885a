package com.pelbero.player;

/** Channels of play type "2": their page is opened like a web channel's. */
public class WebplayerActivity extends WebviewerActivity {
}
