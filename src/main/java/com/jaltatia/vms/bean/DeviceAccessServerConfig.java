/*
 * Mutable holder for a device-access server setup: one IP plus a local and a remote server, each
 * described by an IP string and an int port. All five values are set together by the constructor,
 * and each can be replaced later through its own setter. No check is made on IP format or port
 * range, so callers must pass values that are already valid.
 */
package com.jaltatia.vms.bean;

public class DeviceAccessServerConfig {

    private String mIp;
    private String mLocalServerIp;
    private String mRemoteServerIp;
    private int mLocalServerPort;
    private int mRemoteServerPort;

    /**
     * Parameter order is IP, local IP, remote IP, local port, remote port; the three strings share
     * a type, so passing them in the wrong order still compiles.
     */
    public DeviceAccessServerConfig(String mIp, String localServerIp,
                                    String remoteServerIp, int localServerPort, int remoteServerPort) {
        this.mIp = mIp;
        this.mLocalServerIp = localServerIp;
        this.mRemoteServerIp = remoteServerIp;
        this.mLocalServerPort = localServerPort;
        this.mRemoteServerPort = remoteServerPort;
    }

    public String getIP() {
        return mIp;
    }

    public String getLocalServerIp() {
        return mLocalServerIp;
    }

    public int getLocalServerPort() {
        return mLocalServerPort;
    }

    public String getRemoteServerIp() {
        return mRemoteServerIp;
    }

    public int getRemoteServerPort() {
        return mRemoteServerPort;
    }
    public void setIP(String ip) {
        this.mIp = ip;
    }

    public void setLocalServerIp(String localServerIp) {
        this.mLocalServerIp = localServerIp;
    }

    public void setLocalServerPort(int localServerPort) {
        this.mLocalServerPort = localServerPort;
    }

    public void setRemoteServerIp(String remoteServerIp) {
        this.mRemoteServerIp = remoteServerIp;
    }

    /**
     * Setter paired with getRemoteServerPort; it is called by this exact name.
     */
    public void setmRemoteServerPort(int remoteServerPort) {
        this.mRemoteServerPort = remoteServerPort;
    }
}
