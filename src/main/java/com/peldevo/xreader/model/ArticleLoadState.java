/*
 * Three states of article list loading: none, refreshing, or loading more.
 */
package com.peldevo.xreader.model;

public enum ArticleLoadState {
    NoneLoad, Refreshing, LoadingMore
}
