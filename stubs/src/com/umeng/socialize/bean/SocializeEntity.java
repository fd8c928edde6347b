// Stand-in for Umeng social's SocializeEntity: the service's descriptor handed to share listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }

    @Override
    public String toString() {
        return mDescriptor;
    }
}
