package com.selsarix.miitee.mqtt.data;

parcelable MqttMiteeCommonMsg;
