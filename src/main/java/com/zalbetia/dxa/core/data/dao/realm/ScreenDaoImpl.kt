package com.zalbetia.dxa.core.data.dao.realm
