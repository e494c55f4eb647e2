package com.jalridor.wfp.news;

/**
 * The list of who liked a post on its detail screen (only its type is named so far).
 */
public class NewsSimpleAdapter_like {
}
