package com.solvemex.gamesdk.entity;

/**
 * A request that failed: when, which call (the tag), the HTTP code and the status.
 */
public class NetworkError {
	public String nid;
	public String ntime;
	public String naction;
	public String ncode;
	public String nstatus;

	@Override
	public String toString() {
		return "NetworkError [nid=" + nid + ", ntime=" + ntime + ", naction=" + naction + ", ncode=" + ncode
				+ ", nstatus=" + nstatus + "]";
	}
}
