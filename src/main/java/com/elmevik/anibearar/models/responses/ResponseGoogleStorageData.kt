/*
 * Carries the metadata of one object stored in Google Cloud Storage, with field names that match
 * that service's JSON object resource, such as bucket, generation, md5Hash, crc32c and mediaLink.
 * It has no behaviour of its own. generation is typed String while metageneration and size are
 * Int, so any comparison must keep those types apart.
 */
package com.elmevik.anibearar.models.responses

class ResponseGoogleStorageData(val kind: String
                                , val id: String
                                , val selfLink: String
                                , val name: String
                                , val bucket: String
                                , val generation: String
                                , val metageneration: Int
                                , val contentType: String
                                , val timeCreated: String
                                , val updated: String
                                , val storageClass: String
                                , val timeStorageClassUpdated: String
                                , val size: Int
                                , val md5Hash: String
                                , val mediaLink: String
                                , val crc32c: String
                                , val etag: String
                                )
