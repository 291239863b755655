/*
 * Single-method callback that receives a SwipeMenu through create.
 */
package com.gartafen.everwin;

public interface SwipeMenuCreator {
    
    void create(SwipeMenu menu); 
    
}
