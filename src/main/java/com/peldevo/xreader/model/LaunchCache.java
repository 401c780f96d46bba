package com.peldevo.xreader.model;

/**
 * InitializeForLaunchLocalTask的结果类型
 */
public class LaunchCache {
}
