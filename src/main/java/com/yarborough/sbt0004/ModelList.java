package com.yarborough.sbt0004;

/**
 * The camera models this app supports (compared ignoring case) and the manufacturers whose CGI
 * it talks to (compared exactly).
 */
public final class ModelList {

	public static String[] models = { "SBT-0004" };

	public static String[] manufacturers = { "Yarborough" };
}
