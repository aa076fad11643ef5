package com.zalbetia.dxa.core.features
