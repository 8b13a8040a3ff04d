// Stand-in for Umeng update's answer (com.umeng.update.UpdateResponse), which no registry serves. There
// is never an update, so no answer holds one.
package com.umeng.update;

public class UpdateResponse {
}
