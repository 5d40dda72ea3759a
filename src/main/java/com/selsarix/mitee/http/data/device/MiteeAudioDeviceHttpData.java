/*
 * One audio device's availability, as returned by the server; each flag counts as available only
 * when it equals exactly 1, so 0, 2 or negative values all read as unavailable.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;

public class MiteeAudioDeviceHttpData implements Serializable {

    public String device_name;
    public int output_avaible; // 扬声器状态标识，1为可用，其他为不可用
    public int input_avaible; // 音频输入状态标识，1为可用，其他为不可用

    public boolean isInputAvailable () {
        return 1 == input_avaible;
    }

    public boolean isOutputAvailable() {
        return 1 == output_avaible;
    }

    @Override
    public String toString() {
        return "{" +
                "device_name='" + device_name + '\'' +
                ", output_avaible=" + output_avaible +
                ", input_avaible=" + input_avaible +
                '}';
    }
}
