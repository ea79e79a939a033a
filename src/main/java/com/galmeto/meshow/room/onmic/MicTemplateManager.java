/*
 * Loads, registers and serves multi-user mic layout templates, each a set of rectangular regions
 * addressed by position id. A MicTemplateRequest submitted through RequestDispatcher returns a
 * parser. Its templates are sorted by z order, adjusted by any modifier registered for their id in
 * TemplateRegistry, and stored by id. The parser is cached so later loads replay it without a
 * request. setTemplateId picks the current template once templates exist, and region lookups made
 * before loading finishes are queued in pendingTasks and run when parsing succeeds.
 */
package com.galmeto.meshow.room.onmic;

import android.util.SparseArray;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.meshow.room.onmic.req.MicTemplateParser;
import com.galmeto.meshow.room.onmic.req.MicTemplateRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 多人连麦的模板管理器
 */
public class MicTemplateManager {
    /**
     * Filled on the first getInstance call from InstanceHolder, whose static initializer creates
     * the single instance.
     */
    static MicTemplateManager instance;


    /**
     * Id of the template to use; reset sets it to -1, and refreshCurrentTemplate applies it only
     * when it is positive.
     */
    private int templateId;
    SparseArray<Template> templates = new SparseArray<>();
    Template currentTemplate;
    LoadState loadState = LoadState.none;
    /**
     * Created lazily by deferTask and dropped by reset; adding, draining and clearing lock on the
     * class object.
     */
    List<ExecutableTask> pendingTasks;
    /**
     * Last successful parser; once set, load replays it instead of sending a new request.
     */
    private MicTemplateParser cachedParser;

    /**
     * Three regions with explicit posid values; after sortRegion the one with zd 10 comes first
     * and the two with zd 0 keep their order.
     */
    static String sampleTemplateJson = "{"
            + "\"id\":50403,"
            + "\"pw\":4,"
            + "\"ph\":3,"
            + "\"regions\":[{"
            + "\"posid\":0,"
            + "\"dx\":0,"
            + "\"dy\":0,"
            + "\"dw\":50,"
            + "\"dh\":100,"
            + "\"zd\":0,"
            + "\"alph\":1.0,"
            + "\"fit\":0,"
            + "\"userInfo\":0"
            + "},"
            + "{"
            + "\"posid\":1,"
            + "\"dx\":50,"
            + "\"dy\":0,"
            + "\"dw\":50,"
            + "\"dh\":100,"
            + "\"zd\":0,"
            + "\"alph\":1.0,"
            + "\"fit\":0,"
            + "\"userInfo\":0"
            + "},"
            + "{"
            + "\"posid\":2,"
            + "\"dx\":32,"
            + "\"dy\":0,"
            + "\"dw\":36,"
            + "\"dh\":36,"
            + "\"zd\":10,"
            + "\"alph\":1.0,"
            + "\"fit\":0"
            + "}"
            + "]"
            + "}";

    TemplateRegistry registry;

    public static class TemplateRegistry {
        SparseArray<TemplateModifier> handlers = new SparseArray<>();

        /**
         * Maps each given id to the same modifier; registering an id again replaces its earlier
         * modifier.
         */
        public void register(TemplateModifier modifier, int... ids) {
            for (int i = 0; i < ids.length; i++) {
                handlers.put(ids[i], modifier);
            }
        }

        public TemplateModifier getHandler(int id) {
            return handlers.get(id);
        }

        /**
         * Applied in place to a template being registered; the registration code ignores the
         * returned value.
         */
        interface TemplateModifier {
            Template modify(Template template);
        }
    }


    public static MicTemplateManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }


    /**
     * Linear search of the current template; a null currentTemplate or regions list throws inside
     * the try and yields null, the same as no match.
     */
    @Nullable
    private Region findRegion(int pos) {
        try {
            for (int j = 0; j < currentTemplate.regions.size(); j++) {
                Region region = currentTemplate.regions.get(j);
                if (region.pos == pos) {
                    return region;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Leaves currentTemplate unchanged when no id is set or nothing is registered; otherwise an id
     * that is not registered sets it to null.
     */
    private void refreshCurrentTemplate() {
        if (templateId > 0 && templates.size() > 0) {
            currentTemplate = getTemplate(templateId);
        }
    }

    private void onTemplatesParsed(MicTemplateParser parser, ParseCallback callback) {
        // A failed parse returns the state to none so a later load can request again; a successful
        // parse without a template body returns early, leaving the state at requesting and the
        // queued tasks waiting.
        if (!parser.isSuccess()) {
            loadState = LoadState.none;
            if (callback != null)
                callback.onFailure();
            return;
        }
        if (parser.template == null) return;
        cachedParser = parser;
        List<Template> templates = parser.template.templates;
        for (int i = 0; i < templates.size(); i++) {
            registerTemplate(templates.get(i));
        }
        loadState = LoadState.done;
        // Templates are registered and the current template refreshed before the queued tasks run,
        // so their findRegion calls see the new regions.
        refreshCurrentTemplate();
        if (pendingTasks != null) {
            synchronized (MicTemplateManager.class) {
                // Tasks run in the order they were queued, each removed after it executes.
                Iterator<ExecutableTask> iterator = pendingTasks.iterator();
                while (iterator.hasNext()) {
                    iterator.next().execute();
                    iterator.remove();
                }
            }
        }
        if (callback != null)
            callback.onSuccess();
    }

    @NonNull
    private MicTemplateRequest createLoadRequest(ParseCallback callback) {
        // The parser result is passed on with the caller's callback, which may be null.
        return new MicTemplateRequest(new Callback2<MicTemplateParser>() {
            @Override
            public void onResult2(MicTemplateParser parser) throws Exception {
                onTemplatesParsed(parser, callback);
            }
        });
    }


    /**
     * The list is created outside the lock, while the add itself is synchronized with the drain
     * and clear.
     */
    public void deferTask(ExecutableTask task) {
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<>();
        }
        synchronized (MicTemplateManager.class) {
            pendingTasks.add(task);
        }
    }

    /**
     * Regions are sorted by z order before the modifier runs, and a template whose id is already
     * stored replaces the earlier one; for ids 30916 and 40916 the constructor's modifier sets pw
     * to 11 and ph to 20.
     */
    public void registerTemplate(Template template) {
        template.sortRegion();
        TemplateRegistry.TemplateModifier handler = registry.getHandler(template.id);
        if (handler != null) {
            handler.modify(template);
        }
        templates.put(template.id, template);
    }

    public void registerTemplateJson(String templateJson) {
        // Gson reads the SerializedName keys on Region, then the same sort, modifier and store
        // steps as registerTemplate follow.
        Template template = new Gson().fromJson(templateJson, Template.class);
        template.sortRegion();
        TemplateRegistry.TemplateModifier handler = registry.getHandler(template.id);
        if (handler != null) {
            handler.modify(template);
        }
        templates.put(template.id, template);
    }

    public int getLayoutType() {
        if (currentTemplate == null) {
            return 1;
        }
        // The ten-thousands digit of the id chooses the layout: e.g. 20916 / 10000 = 2 gives 2,
        // while 30916 gives 3 and, like a missing template, falls back to 1.
        if (currentTemplate.id / 10000 == 1) {
            return 1;
        } else if (currentTemplate.id / 10000 == 2) {
            return 2;
        }
        return 1;
    }

    /**
     * return null if template not exists
     */
    public Template getCurrentTemplate() {
        return currentTemplate;
    }


    public LoadState getLoadState() {
        return loadState;
    }

    /**
     * return null if template not exists
     */
    public Template getTemplate(int id) {
        return templates.get(id);
    }

    /**
     * callback later if not loaded
     */
    public void requestRegion(final int pos, final RegionCallback callback) {
        // Before loading completes the lookup is queued and answered after the next successful
        // parse, with null if the position is still missing then.
        if (loadState != LoadState.done) {
            deferTask(new ExecutableTask() {
                @Override
                public void execute() {
                    callback.onRegion(findRegion(pos));
                }
            });
            return;
        }

        Region findRegion = findRegion(pos);
        // A loaded template without this position also queues the lookup, which is answered only
        // when onTemplatesParsed runs again, such as on a later load.
        if (findRegion == null)
            deferTask(new ExecutableTask() {
                @Override
                public void execute() {
                    callback.onRegion(findRegion(pos));
                }
            });
        else
            callback.onRegion(findRegion);
    }

    /**
     * return null if there is no current template
     */
    public ArrayList<Region> findRegionsAt(int x, int y) {
        if (currentTemplate == null) return null;
        // Regions keep their sorted order, so the match with the highest zOrder comes first.
        ArrayList<Region> matched = new ArrayList<>();
        List<Region> regions = currentTemplate.regions;
        for (Region region : regions) {
            if (region.contains(x, y)) {
                matched.add(region);
            }
        }
        return matched;
    }

    public boolean isCurrentSupported() {
        // Checks the selected id, not the current template, so it can be true before templates
        // load.
        return isSupportedId(templateId);
    }

    /**
     * 清空当前模板和待执行任务，参数恢复默认值
     */
    public void reset() {
        // Registered templates, the cached parser and loadState are kept, so a later setTemplateId
        // can select a template without reloading.
        templateId = -1;
        currentTemplate = null;
        if (pendingTasks != null) {
            synchronized (MicTemplateManager.class) {
                pendingTasks.clear();
            }
            pendingTasks = null;
        }
    }

    public void loadDefault() {
        load(null);
    }

    /**
     * load default mic template list
     */
    public void load(ParseCallback callback) {
        // A cached parser is replayed synchronously, re-registering its templates and calling the
        // callback before load returns.
        if (cachedParser != null) {
            onTemplatesParsed(cachedParser, callback);
            return;
        }
        // Without a cached parser, any registered template, e.g. the sample, prevents the request,
        // and the callback is then never called.
        if (templates.size() == 0) {
            loadState = LoadState.requesting;
            // The request tag depends on whether the app is in a push room.
            String keyword = KKCommonApplication.getInstance().isPushRoom() ? "BaseKKPushRoom"
                    : "BaseKKRoom";

            MicTemplateRequest request = createLoadRequest(callback);
            RequestDispatcher.getInstance().submitByTag(request, keyword);
        }
    }

    /**
     * 设置当前支持生效的templateId，当前支持的使用模板
     */
    public void setTemplateId(int templateId) {
        // e.g. setting 30916 before any template is registered leaves currentTemplate as it was
        // until onTemplatesParsed refreshes it.
        this.templateId = templateId;
        refreshCurrentTemplate();
    }

    public void loadSampleTemplate() {
        registerTemplateJson(sampleTemplateJson);
    }

    public static boolean isSupportedId(int templateId) {
        // Only these two ids count as supported; they are also the ids whose pw and ph the
        // constructor's modifier rewrites.
        return (30916 == templateId || 40916 == templateId);
    }


    @Keep
    public static class Template {
        /*
        模版的id
         */
        public int id;
        public int pw;
        public int ph;
        /*
        模版区域定义
         */
        public List<Region> regions;

        public void sortRegion() {
            // Sorts in place by descending zOrder; the sort is stable, so regions with equal
            // zOrder keep their parsed order.
            Collections.sort(regions, new Comparator<Region>() {
                @Override
                public int compare(Region o1, Region o2) {
                    return Integer.compare(o2.zOrder, o1.zOrder);
                }
            });
        }

    }

    @Keep
    public static class Region {
        /**
         * 窗口位置
         */
        @SerializedName("posid")
        public int pos;
        @SerializedName("dx")
        public int x;
        @SerializedName("dy")
        public int y;
        @SerializedName("dw")
        public int width;
        @SerializedName("dh")
        public int height;
        /**
         * 窗口显示细节
         */
        @SerializedName("userInfo")
        public int showInfoState;

        /**
         * z order, 值大的排在前面
         */
        @SerializedName("zd")
        public int zOrder;

        /**
         * 显示姓名、关注
         */
        public static final int NAME_AND_FOLLOW = 1;
        /**
         * 显示等级、姓名
         */
        public static final int LV_AND_NAME = 2;

        /**
         * Both edges are inclusive, so regions sharing a border both match: in the sample, x 50
         * lies in the region at dx 0 with dw 50 and in the one at dx 50.
         */
        public boolean contains(int px, int py) {
            if (px >= x && px <= x + width) {
                if (py >= y && py <= y + height) {
                    return true;
                }
            }
            return false;
        }
    }


    public interface RegionCallback {
        /**
         * @param region 成功则返回region，否则返回null
         */
        void onRegion(Region region);
    }

    public interface ParseCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * none before a request or after a failure, requesting while a request is in flight, done
     * after a successful parse.
     */
    public enum LoadState {
        none, requesting, done
    }

    static class InstanceHolder {
        static MicTemplateManager instance = new MicTemplateManager();
    }

    /**
     * Private, so InstanceHolder is the only place that creates the manager; the registry is set
     * up before any template can be registered.
     */
    private MicTemplateManager() {
        registry = new TemplateRegistry();

        registry.register(new TemplateRegistry.TemplateModifier() {
            @Override
            public Template modify(Template template) {
                template.pw = 11;
                template.ph = 20;
                return template;
            }
        }, 30916, 40916);
    }


}
