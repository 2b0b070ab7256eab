package com.solvemex.gamesdk.entity;

/**
 * A recommended game's ad: the game's alias and its picture.
 */
public class Advertisement {
	public String alias;
	public String image;
}
