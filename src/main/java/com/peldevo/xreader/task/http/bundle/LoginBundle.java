package com.peldevo.xreader.task.http.bundle;

/**
 * Login credentials as plain strings; both start null until assigned.
 */
public class LoginBundle
{
	public String userName;
	public String pwd;
}
