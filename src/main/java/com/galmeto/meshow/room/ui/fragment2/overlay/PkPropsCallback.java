package com.galmeto.meshow.room.ui.fragment2.overlay;

import android.view.View;

import com.galmeto.kkcommon.struct.PkTeamInfo;
import com.galmeto.kkcommon.struct.PropsInfo;

/**
 * What the PK props popup asks of its room: the two teams, and the props that the user taps or
 * sends.
 */
public interface PkPropsCallback {
    PkTeamInfo getLeftTeam();

    PkTeamInfo getSelfTeam();

    void onSendProps(long userId, String nickName, PropsInfo props, boolean firstFlag, boolean secondFlag, boolean thirdFlag);

    void onPropsClick(PropsInfo props, View anchor);

    void onActorPropsClick(PropsInfo props, View anchor);
}
