package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * kk-room: the friends a room is shared to (ShareFriendsDialog), the report of a share (SharePopup),
 * and the steps of an upload (UploadManager): where to put the file, checking it in as a resource,
 * and confirming it as a picture or as the user's avatar; and the room's gift list (GetGiftListReq).
 */
public class KkRoomAnswers implements Routes.Answers {

    @Override
    public void register(Routes routes) {
        // ApiRequests.getFriendsList (KkApiClient.getFriendsList, FriendsListBean).
        routes.func(51011005, KkRoomAnswers::friends);
        // ApiRequests.inviteActorUsers (KkApiClient.inviteActorUsers, BaseResponse): share a room.
        routes.func(51110106, KkRoomAnswers::shareRoom);
        // ApiRequests.reportRoomShare (KkApiClient.reportRoomShare, BaseResponse): SharePopup reports a
        // share with it.
        routes.func(52020222, KkRoomAnswers::reportShare);
        // ApiRequests.getRoomStream (KkApiClient.getRoomStream via RoomUrlManager, RoomStreamRes).
        routes.func(60001002, KkRoomAnswers::roomStream);
        // UploadManager: UploadTokenRequest (ApiUrlBuilder.buildUploadSignUrl, UploadTokenParser),
        // CheckResourceRequest (buildECloudUploadUrl, ResourceParser), ConfirmPictureRequest
        // (buildPictureTypeUrl, PictureParser), ConfirmByIdRequest (buildResourceUploadUrl) and
        // ConfirmUploadRequest (buildResourcePictureUrl), both RawJsonParser.
        routes.func(52080101, KkRoomAnswers::uploadPlace);
        routes.func(52080102, KkRoomAnswers::checkIn);
        routes.func(40000027, KkRoomAnswers::confirmPicture);
        routes.func(10004021, KkRoomAnswers::confirmAvatar);
        routes.func(10004022, KkRoomAnswers::confirmResource);
        // GetGiftListReq (ApiUrlBuilder.buildGiftVersionUrl, GiftListParser): the room's gift list.
        routes.func(50001103, KkRoomAnswers::giftList);
    }

    /** The keys of a stored gift that GiftListParser reads. */
    private static final String[] GIFT_KEYS = {"giftId", "giftName", "price", "actorDivideRate", "unit", "icon",
            "giftType", "svgUrl", "musicUrl", "detail"};

    /** GiftManager.STOCK_CATEGORY_ID: the category of the gifts the user holds. */
    static final long STOCK_CATEGORY = 256;

    /**
     * The gift list, its gifts grouped by "catalogId" into categories in the order they first
     * appear, then the stock category (256) with the gifts that the user "userId" holds (the seed's
     * "stock"), each with its "giftCount"; a gift without "catalogId" is not sold, only held. Its
     * "version" follows the list's content and that stock; a caller that holds that version
     * already gets the version alone, without "giftList".
     */
    static JsonObject giftList(ApiCall call, Store store) {
        Map<Long, JsonArray> byCategory = new LinkedHashMap<>();
        long version;
        synchronized (store) {
            Map<Long, Long> held = store.stock.getOrDefault(call.userId(), Map.of());
            version = ((store.gifts.values().toString() + held).hashCode() & 0x7fffffffL) + 1;
            for (JsonObject gift : store.gifts.values()) {
                if (gift.has("catalogId")) byCategory.computeIfAbsent(gift.get("catalogId").getAsLong(), id -> new JsonArray()).add(listed(gift, version));
            }
            for (Map.Entry<Long, Long> h : held.entrySet()) {
                JsonObject gift = store.gifts.get(h.getKey());
                if (gift == null || h.getValue() <= 0) continue;
                JsonObject g = listed(gift, version);
                g.addProperty("giftCount", h.getValue());
                byCategory.computeIfAbsent(STOCK_CATEGORY, id -> new JsonArray()).add(g);
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("version", version);
        if (call.num("version", 0) == version) return o;
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, JsonArray> e : byCategory.entrySet()) {
            JsonObject category = new JsonObject();
            category.addProperty("categoryId", e.getKey());
            category.addProperty("categoryName", e.getKey() == STOCK_CATEGORY ? "Bag" : "Category " + e.getKey());
            category.add("gifts", e.getValue());
            list.add(category);
        }
        o.add("giftList", list);
        return o;
    }

    /** A stored gift as the list gives it: the keys that GiftListParser reads. */
    private static JsonObject listed(JsonObject gift, long version) {
        JsonObject g = new JsonObject();
        for (String key : GIFT_KEYS) {
            if (gift.has(key)) g.add(key, gift.get(key));
        }
        g.addProperty("version", version);
        return g;
    }

    /**
     * Where the room's stream is watched: the address its actor pushes to (PushAnswers.pushUrl),
     * one quality level; "redirect" 0, so the app plays it as given.
     */
    static JsonObject roomStream(ApiCall call, Store store) {
        long roomId = call.num("roomId", 0);
        if (KkSnsAnswers.roomOrOwn(store, roomId) == null) return Reply.error(KkSnsAnswers.NO_SUCH_ROOM);
        JsonArray urls = new JsonArray();
        urls.add(PushAnswers.STREAM_BASE + "/" + roomId);
        JsonObject o = Reply.ok();
        o.addProperty("type", 1);
        o.addProperty("redirect", 0);
        o.add("urls", urls);
        return o;
    }

    /** UploadTask.KIND_ALI (video) and KIND_NCLOUD (the rest): which uploader puts the file. */
    static final int KIND_ALI = 6;
    static final int KIND_NCLOUD = 5;
    /** The upload place handed out is not this user's. */
    static final long NOT_YOUR_UPLOAD = 10000004L;

    /**
     * A new place for the user's file under the stand-in's file address ("config.fileUrl", relative
     * to "config.domain"), with the values the uploader of its kind reads; "resUpload" 1 asks the
     * app to check the file in as a resource afterwards.
     */
    static JsonObject uploadPlace(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        boolean video = call.num("mimeType", 2) == 1;
        String suffix = call.str("suffix", video ? ".mp4" : ".jpg");
        long id = store.nextId();
        String path = "/upload/" + userId + "/" + id + suffix;
        JsonObject upload = new JsonObject();
        upload.addProperty("userId", userId);
        upload.addProperty("resType", call.num("resType", 0));
        synchronized (store) {
            store.uploads.put(path, upload);
        }
        JsonObject config = new JsonObject();
        config.addProperty("fileUrl", path);
        config.addProperty("thumbUrl", path);
        config.addProperty("domain", call.base);
        config.addProperty("eCloudType", video ? KIND_ALI : KIND_NCLOUD);
        config.addProperty("resUpload", 1);
        config.addProperty("bucket", "upload");
        config.addProperty("upToken", "up" + id);
        config.addProperty("accessKeyID", "user" + userId);
        config.addProperty("accessKeySecret", "up" + id);
        config.addProperty("fileName", id + suffix);
        if (video) {
            config.addProperty("videoId", String.valueOf(id));
            config.addProperty("requestId", String.valueOf(id));
            config.addProperty("title", id + suffix);
        }
        JsonObject o = Reply.ok();
        o.add("config", config);
        return o;
    }

    /** The upload place "fileUrl" (or "url") as handed to this user, or null. */
    private static JsonObject ownUpload(ApiCall call, Store store, String key) {
        synchronized (store) {
            JsonObject upload = store.uploads.get(call.str(key, ""));
            return upload != null && upload.get("userId").getAsLong() == call.userId() ? upload : null;
        }
    }

    /** Checks the uploaded file in as a resource: "resId". */
    static JsonObject checkIn(ApiCall call, Store store) {
        if (ownUpload(call, store, "fileUrl") == null) return Reply.error(NOT_YOUR_UPLOAD);
        long resId = store.nextId();
        JsonObject resource = new JsonObject();
        resource.addProperty("resId", resId);
        resource.addProperty("userId", call.userId());
        resource.addProperty("fileUrl", call.str("fileUrl", ""));
        resource.addProperty("resType", call.num("resType", 0));
        synchronized (store) {
            store.resources.put(resId, resource);
        }
        JsonObject o = Reply.ok();
        o.addProperty("resId", resId);
        return o;
    }

    private static JsonObject addPicture(Store store, long userId, String url, long pictureType) {
        JsonObject picture = new JsonObject();
        picture.addProperty("pictureId", store.nextId());
        picture.addProperty("userId", userId);
        picture.addProperty("url", url);
        picture.addProperty("pictureType", pictureType);
        synchronized (store) {
            store.pictures.add(picture);
        }
        JsonObject o = Reply.ok();
        o.add("pictureId", picture.get("pictureId"));
        return o;
    }

    /** Keeps the uploaded file ("url") as a picture of the user: "pictureId", and its storage "key" (the path). */
    static JsonObject confirmPicture(ApiCall call, Store store) {
        if (ownUpload(call, store, "url") == null) return Reply.error(NOT_YOUR_UPLOAD);
        JsonObject o = addPicture(store, call.userId(), call.str("url", ""), call.num("pictureType", 0));
        o.addProperty("key", call.str("url", ""));
        return o;
    }

    /** The user's resource "resId", if it is one. */
    private static JsonObject ownResource(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject resource = store.resources.get(call.num("resId", 0));
            return resource != null && resource.get("userId").getAsLong() == call.userId() ? resource : null;
        }
    }

    /** Makes the checked-in resource the user's avatar ("portrait", which user answers read). */
    static JsonObject confirmAvatar(ApiCall call, Store store) {
        JsonObject resource = ownResource(call, store);
        if (resource == null) return Reply.error(NOT_YOUR_UPLOAD);
        String url = resource.get("fileUrl").getAsString();
        synchronized (store) {
            store.user(call.userId()).addProperty("portrait", url);
        }
        JsonObject o = Reply.ok();
        o.addProperty("portrait", url);
        return o;
    }

    /** Keeps the checked-in resource as a picture of the given type: "pictureId". */
    static JsonObject confirmResource(ApiCall call, Store store) {
        JsonObject resource = ownResource(call, store);
        if (resource == null) return Reply.error(NOT_YOUR_UPLOAD);
        return addPicture(store, call.userId(), resource.get("fileUrl").getAsString(), call.num("pictureType", 0));
    }

    /** One page of the user's friends: "count" is the total, "friendsList" the page (pages from 1). */
    static JsonObject friends(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        List<JsonObject> all = store.friendsOf(userId);
        int page = (int) Math.max(1, call.num("pageIndex", 1));
        int size = (int) Math.max(1, call.num("countPerPage", 10));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonArray list = new JsonArray();
        for (JsonObject user : all.subList(from, to)) {
            JsonObject friend = new JsonObject();
            for (String key : new String[]{"userId", "nickname", "gender", "portrait", "richLevel", "actorLevel"}) {
                if (user.has(key)) friend.add(key, user.get(key));
            }
            JsonObject room = store.rooms.get(user.get("userId").getAsLong());
            if (room != null) {
                for (String key : new String[]{"roomSource", "screenType", "onlineCount"}) {
                    friend.add(key, room.get(key));
                }
            }
            list.add(friend);
        }
        JsonObject o = Reply.ok();
        o.addProperty("count", all.size());
        o.add("friendsList", list);
        return o;
    }

    /**
     * Shares the actor's room ("actorId") with the listed friends ("userIds", "1,2,3"), or with
     * all of the user's friends when the list is left out. Only friends can be named.
     */
    static JsonObject shareRoom(ApiCall call, Store store) {
        long userId = call.userId();
        long actorId = call.num("actorId", 0);
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        if (KkSnsAnswers.roomOrOwn(store, actorId) == null) return Reply.error(KkSnsAnswers.NO_SUCH_ROOM);
        List<Long> to = new ArrayList<>();
        String ids = call.str("userIds", "");
        if (ids.isEmpty()) {
            for (JsonObject friend : store.friendsOf(userId)) to.add(friend.get("userId").getAsLong());
        } else {
            for (String id : ids.split(",")) {
                long friendId;
                try {
                    friendId = Long.parseLong(id.trim());
                } catch (NumberFormatException e) {
                    return Reply.error(KkCoreAnswers.BAD_PARAMETER);
                }
                if (!store.areFriends(userId, friendId)) return Reply.error(KkCoreAnswers.NOT_FRIENDS);
                to.add(friendId);
            }
        }
        JsonObject share = new JsonObject();
        share.addProperty("userId", userId);
        share.addProperty("roomId", actorId);
        JsonArray friends = new JsonArray();
        for (Long id : to) friends.add(id);
        share.add("to", friends);
        synchronized (store) {
            store.shares.add(share);
        }
        return Reply.ok();
    }

    /** The user reports sharing the room "roomId" (SharePopup.reportShare): kept with the shares. */
    static JsonObject reportShare(ApiCall call, Store store) {
        long userId = call.userId();
        long roomId = call.num("roomId", 0);
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        if (KkSnsAnswers.roomOrOwn(store, roomId) == null) return Reply.error(KkSnsAnswers.NO_SUCH_ROOM);
        JsonObject share = new JsonObject();
        share.addProperty("userId", userId);
        share.addProperty("roomId", roomId);
        synchronized (store) {
            store.shares.add(share);
        }
        return Reply.ok();
    }
}
