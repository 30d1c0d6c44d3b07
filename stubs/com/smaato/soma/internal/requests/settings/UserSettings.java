// Stand-in for the Smaato SOMA SDK's targeting settings
// (com.smaato.soma.internal.requests.settings.UserSettings): keeps what it is given.
package com.smaato.soma.internal.requests.settings;

public class UserSettings {
    public boolean coppa;
    public String keywordList, searchQuery;

    public void setCOPPA(boolean coppa) { this.coppa = coppa; }
    public void setKeywordList(String keywordList) { this.keywordList = keywordList; }
    public void setSearchQuery(String searchQuery) { this.searchQuery = searchQuery; }
}
