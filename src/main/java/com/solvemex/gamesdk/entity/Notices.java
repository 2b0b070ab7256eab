package com.solvemex.gamesdk.entity;

import java.io.Serializable;

/**
 * The daily notice: its time ("HH:mm") and what the notice server gives for it.
 */
public class Notices implements Serializable {
	public String time;
	public int hour;
	public int minute;
	public String title;
	public String content;
	public String image;
}
