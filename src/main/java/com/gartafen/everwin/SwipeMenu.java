package com.gartafen.everwin;

// The menu handed to SwipeMenuCreator.create(SwipeMenu). Nothing in the app builds one or
// reads from it, so it has no members.
public class SwipeMenu {

}
