/*
 * Privacy settings given to the ad SDK through its TTCustomController hooks. Phone state, IMEI,
 * external storage writes and location are all refused. The mediation config allows OAID and
 * programmatic recommendation and does not limit personalised ads. It supplies an empty IMEI list
 * and no app list.
 */
package cn.cyrono.iaa;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

import java.util.ArrayList;
import java.util.List;

public class PrivacyController extends TTCustomController {
    @Nullable
    @Override
    public IMediationPrivacyConfig getMediationPrivacyConfig() {
        // A new config object is built on each call; it holds no state, so every instance answers
        // the same way.
        return new PrivacyConfig();
    }

    public class PrivacyConfig implements IMediationPrivacyConfig {
        @Nullable
        @Override
        public List<String> getCustomDevImeis() {
            // An empty list, not null, is returned, so no custom IMEIs are supplied.
            final ArrayList<String> list= new ArrayList<>();
            return list;
        }

        @Nullable
        @Override
        public List<String> getCustomAppList() {
            return null;
        }

        @Override
        public boolean isLimitPersonalAds() {
            return false;
        }

        @Override
        public boolean isProgrammaticRecommend() {
            return true;
        }

        @Override
        public boolean isCanUseOaid() {
            return true;
        }
    }

    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }

    @Nullable
    @Override
    public String getDevImei() {
        return null;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return false;
    }

    @Nullable
    @Override
    public LocationProvider getTTLocation() {
        // No location provider is given, which matches isCanUseLocation returning false.
        return null;
    }

    @Override
    public boolean isCanUseLocation() {
        return false;
    }
}
