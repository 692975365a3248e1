// Stand-in for the badgeview library (com.allenliu.badgeview), which no registry here serves:
// only the members the app calls.
package com.allenliu.badgeview;

import android.content.Context;

public class BadgeFactory {

    public static BadgeView create(Context context) {
        return new BadgeView(context);
    }
}
