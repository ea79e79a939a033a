/*
 * Manages this app's Firebase Cloud Messaging setup through static helpers. It reads the device
 * token, hands a token to the server in a request whose reply is ignored, and subscribes or
 * unsubscribes the device from topics. Every topic name passes through topicName, which adds the
 * prefix "topic_", so callers pass bare ids or tags. subscribeEnvironmentTopic keeps one of three
 * build-environment topics subscribed and drops the other two, going by EnvConfig.isTestMode and
 * AppSettings.isPreview. No state is kept between calls.
 */
package app.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FcmTokenReq;
import com.galmeto.kkcommon.util.Logger;

import java.util.Arrays;
import java.util.HashSet;

public class FcmTopicManager {

    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Builds the topic for one user id, e.g. 42 becomes "topic_42"; a null Long yields
     * "topic_null" through string concatenation.
     */
    private static String topicName(Long userId) {
        return "topic_" + userId;
    }

    /**
     * String form of the same prefix, used for tags and environment topics, e.g. "all_beta"
     * becomes "topic_all_beta"; both overloads must prefix alike so that subscribe and unsubscribe
     * reach the same topic.
     */
    private static String topicName(String topic) {
        return "topic_" + topic;
    }

    public static void sendFcmToken(final String token) {
        Logger.logVerbose("FCM", "sendFcmTokenToServer " + token);
        // The callback's body is empty, so the server's answer, success or error, is dropped and
        // the caller learns nothing of it.
        RequestDispatcher.getInstance().sendRequest(new FcmTokenReq(token, new Callback2<ApiResult>() {
            @Override
            public void onResult2(ApiResult apiResult) throws Exception {
            }
        }));
    }

    /**
     * Each primitive id boxes to Long, so the topicName(Long) overload is the one picked; a call
     * with no ids does nothing.
     */
    public static void subscribeTopicsById(long... userIds) {
        for (long userId : userIds)
            FirebaseMessaging.getInstance().subscribeToTopic(topicName(userId));
    }

    public static void subscribeTopics(String... topics) {
        for (String topic : topics)
            FirebaseMessaging.getInstance().subscribeToTopic(topicName(topic));
    }

    /**
     * Test mode with preview picks all_beta, and test mode without preview picks all_test; any
     * non-test build takes all_release whatever isPreview says. The chosen topic is removed from
     * unsubscribeSet so only the other two are dropped, e.g. a release build subscribes
     * topic_all_release and unsubscribes topic_all_test and topic_all_beta.
     */
    public static void subscribeEnvironmentTopic() {
        final String[] topics = {"all_test", "all_beta", "all_release"};
        final HashSet<String> unsubscribeSet = new HashSet<>(4);
        unsubscribeSet.addAll(Arrays.asList(topics));

        final String subTopic;
        if (EnvConfig.isTestMode) {
            if (AppSettings.isPreview) {
                subTopic = topics[1];
                unsubscribeSet.remove(topics[1]);
            } else {
                subTopic = topics[0];
                unsubscribeSet.remove(topics[0]);
            }
        } else {
            subTopic = topics[2];
            unsubscribeSet.remove(topics[2]);
        }
        subscribeTopics(subTopic);
        unsubscribeTopics(unsubscribeSet);
    }

    public static void unsubscribeTopic(Long userId) {
        Logger.logVerbose("FCM", "unSubscribe " + userId);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName(userId));
    }

    public static void unsubscribeTopic(String tag) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName(tag));
    }

    /**
     * HashSet order is unspecified, so topics are dropped in no fixed order; each goes through the
     * String overload of unsubscribeTopic and so gets the prefix.
     */
    public static void unsubscribeTopics(HashSet<String> topics) {
        Logger.logVerbose("FCM", "unSubscribe " + topics.toString());
        for (String topic : topics) {
            unsubscribeTopic(topic);
        }
    }

    /** The default topic of the app: this build's environment topic (see subscribeEnvironmentTopic). */
    public static void subscribeDefaultTopics() {
        subscribeEnvironmentTopic();
    }

    /** Sends the push token to the server (see sendFcmToken). */
    public static void uploadToken(String token) {
        sendFcmToken(token);
    }
}
