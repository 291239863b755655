/*
 * Watches touch events on a view and records the direction of a drag longer than MIN_DISTANCE
 * pixels, which callers read through swipeDetected and getAction. Each ACTION_DOWN clears the
 * result. Each ACTION_MOVE measures from the down point and may set it, and the result stays until
 * the next down even if the finger moves back.
 */
package com.gartafen.everwin;

import android.view.MotionEvent;
import android.view.View;

/**
 * ใช้สำหรับ Detect การ สไลด์หน้าจอ แนว ซ้าย, ขวา, บน, ล่าง
 */


public class SwipeDetector implements View.OnTouchListener{

    private static final String logTag = "SwipeDetector";
    /**
     * Measured in pixels, as MotionEvent.getX and getY report, and a move must exceed it strictly.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX,downY,upX,upY;
    private Action mSwipeDetected = Action.None;


    public boolean swipeDetected(){

        return  mSwipeDetected != Action.None;
    }

    public Action getAction(){

        return mSwipeDetected;
    }

    public enum Action{
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None // when no action was detected

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){

            case MotionEvent.ACTION_DOWN:{
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                // Returning false leaves the press to the view's own handling.
                return false;
            }

            case MotionEvent.ACTION_MOVE:{
                upX = event.getX();
                upY = event.getY();

                // Start minus current: a drag from x 100 to 250 gives -150, which is LR, and from
                // 300 to 150 gives 150, which is RL.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // Horizontal Swipe
                if (Math.abs(deltaX)> MIN_DISTANCE){
                    if (deltaX < 0){
                        mSwipeDetected = Action.LR;
                    }
                    if (deltaX > 0){
                        mSwipeDetected = Action.RL;
                    }
                }else if (Math.abs(deltaY) > MIN_DISTANCE){ // Vertical Swipe

                    // Vertical swipes return false so the touch is not consumed; horizontal and
                    // short moves return true.
                    if (deltaY < 0) { mSwipeDetected = Action.TB; return false; }
                    if (deltaY > 0) { mSwipeDetected = Action.BT; return false; }

                }
                return true;
            }
        }
        return false;
    }


}
