/*
 * Defines a Context-built HTTP task with no parameters of its own. Its URL comes from
 * UrlConfig.buildPackageListUrl rather than ApiUrlBuilder, unlike every other task in this
 * package. A new PackageListParser reads the reply.
 */
package app.payment.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.sns.parser.PackageListParser;
import com.galmeto.meshow.room.http.UrlConfig;

public class RoomConfigRequest extends TypeOneHttpTask<PackageListParser> {

    public RoomConfigRequest(Context context, Callback2<PackageListParser> callback2) {
        super(context, callback2);
    }

    @Override
    public String getUrl() {
        return UrlConfig.buildPackageListUrl();
    }

    @Override
    public PackageListParser createResult() {
        return new PackageListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 50010014;
    }
}
