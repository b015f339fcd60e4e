package com.cylelor.dafang.networks.models

/**
 * A work-tab banner: the image url and the route it opens.
 */
class Banner {
    var url = ""
    var redirect = ""
}
