package com.jaltatia.vms.bean;

public class ServerConfig {
    private String mAddress;

    private int mPort;

    public ServerConfig(String address, int port) {
        this.mAddress = address;
        this.mPort = port;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getHttpsUrl() {
        return "https://" + mAddress + ":" + mPort;
    }

    public int getPort() {
        return mPort;
    }
}
