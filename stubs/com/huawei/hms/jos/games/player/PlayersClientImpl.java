// Stand-in for HMS Game's PlayersClientImpl: the players service. The player is the Huawei account
// that has authorised the app (HuaweiIdAuthManager); play sessions are kept in memory and each
// submitted event is recorded (submittedEvents()).
package com.huawei.hms.jos.games.player;

import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayersClientImpl implements PlayersClient {
    /** Status code when no account has authorised the app. */
    public static final int NOT_SIGNED_IN = 2002;
    /** Status code of an event or query naming an unknown player or session. */
    public static final int PARAM_ERROR = 7004;

    private static GameTrialProcess trialProcess;
    private static final List<String> events = new ArrayList<>();
    private static final Map<String, long[]> sessionStarts = new HashMap<>();
    private static final Map<String, String> sessionPlayers = new HashMap<>();
    private static boolean realName = true;
    private static boolean adult = true;

    public Task<Player> getCurrentPlayer() {
        return getGamePlayer();
    }

    @Override
    public Task<Player> getGamePlayer() {
        AuthHuaweiId id = HuaweiIdAuthManager.getAuthorizedAccount();
        if (id == null) return Task.forException(new ApiException(new Status(NOT_SIGNED_IN, "not signed in", null)));
        String playerId = playerIdOf(id);
        String ts = String.valueOf(System.currentTimeMillis());
        // Here the level is always 1, and playerSign and openIdSign are Base64 SHA-256 hashes made
        // in this process, unlike the Game service, which reports the player's real level and
        // signs those values with its own key.
        return Task.forResult(new Player(id.getDisplayName(), playerId, 1, ts, digest(playerId + "|1|" + ts),
                id.getAccessToken(), id.getUnionId(), id.getOpenId(), digest(id.getOpenId())));
    }

    @Override
    public synchronized void setGameTrialProcess(GameTrialProcess process) {
        trialProcess = process;
    }

    @Override
    public Task<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        synchronized (PlayersClientImpl.class) {
            events.add(eventType + ":" + playerId + ":" + eventId);
            if (!knownPlayer(playerId)) return Task.forException(new ApiException(new Status(PARAM_ERROR, "unknown player", null)));
            String transactionId = UUID.randomUUID().toString();
            if ("GAMEBEGIN".equals(eventType)) {
                sessionStarts.put(transactionId, new long[]{System.currentTimeMillis()});
                sessionPlayers.put(transactionId, playerId);
            }
            try {
                return Task.forResult(new JSONObject().put("transactionId", transactionId).put("eventId", eventId).toString());
            } catch (JSONException e) {
                return Task.forException(e);
            }
        }
    }

    @Override
    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        synchronized (PlayersClientImpl.class) {
            long[] start = transactionId == null ? null : sessionStarts.get(transactionId);
            if (start == null) return Task.forException(new ApiException(new Status(PARAM_ERROR, "unknown session", null)));
            // Minutes are counted from the GAMEBEGIN time kept in this process, and realName and
            // adult come from setRealName, not from the account's real-name check as in the Game
            // service.
            int minutes = (int) ((System.currentTimeMillis() - start[0]) / 60000);
            return Task.forResult(new PlayerExtraInfo(realName, adult, sessionPlayers.get(transactionId), minutes));
        }
    }

    private static boolean knownPlayer(String playerId) {
        AuthHuaweiId id = HuaweiIdAuthManager.getAuthorizedAccount();
        return id != null && playerId != null && playerId.equals(playerIdOf(id));
    }

    private static String playerIdOf(AuthHuaweiId id) {
        // The player id is made here from the union id's hash code rather than being issued by the
        // Game service.
        return "p" + Math.abs((long) id.getUnionId().hashCode());
    }

    private static String digest(String s) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the anti-addiction service side ----

    /** Events submitted so far, each "TYPE:playerId:eventId". */
    public static synchronized List<String> submittedEvents() {
        return new ArrayList<>(events);
    }

    /** The service reports that the trial time ran out. */
    public static void trialTimeout() {
        GameTrialProcess p;
        synchronized (PlayersClientImpl.class) { p = trialProcess; }
        if (p != null) p.onTrialTimeout();
    }

    /** The service reports the real-name check, as the player's state now stands. */
    public static void checkRealName() {
        GameTrialProcess p;
        boolean r;
        synchronized (PlayersClientImpl.class) { p = trialProcess; r = realName; }
        if (p != null) p.onCheckRealNameResult(r);
    }

    public static synchronized void setRealName(boolean isRealName, boolean isAdult) {
        realName = isRealName;
        adult = isAdult;
    }

    public static synchronized void reset() {
        trialProcess = null;
        events.clear();
        sessionStarts.clear();
        sessionPlayers.clear();
        realName = true;
        adult = true;
    }
}
