package com.selsarix.mitee.api;

parcelable MiteeData;
