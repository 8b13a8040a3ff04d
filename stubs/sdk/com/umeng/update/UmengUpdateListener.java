// Stand-in for Umeng update's callback (com.umeng.update.UmengUpdateListener), which no registry serves.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
