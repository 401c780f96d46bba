package com.peldevo.xreader.task.http.bundle;

/**
 * Common base of the request bundles.
 */
public class BundleBase
{}
