/*
 * Small stand-in for the Baidu map SDK's SuggestionResult (com.baidu.mapapi.search.sug), written
 * from this app's callers: only the suggestion item with its key and city. Nothing here searches.
 */
package com.baidu.mapapi.search.sug;

public class SuggestionResult {

    public static class SuggestionInfo {
        public String key;
        public String city;
    }
}
