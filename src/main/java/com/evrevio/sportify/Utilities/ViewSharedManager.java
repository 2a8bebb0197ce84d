/*
 * Keeps one lazily created, process-wide instance holding a game id, a view type and a type string
 * as the current top view. setTopView fills all three, deleteTopView resets them to empty strings,
 * and the getters read them back.
 */
package com.evrevio.sportify.Utilities;

public class ViewSharedManager {

    private static ViewSharedManager viewSharedManager;

    public static ViewSharedManager sharedManager() {
        if (viewSharedManager == null)
            viewSharedManager = new ViewSharedManager();
        return viewSharedManager;
    }

    private String gameid = "";

    private String view = "";

    private String type = "";

    public void setTopView(String gameid, String view_type, String type) {
        this.gameid = gameid;
        this.view = view_type;
        this.type = type;
    }

    public void deleteTopView() {
        this.gameid = "";
        this.view = "";
        this.type = "";
    }


    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getView() {
        return view;
    }

    public String getType() {
        return type;
    }
}
